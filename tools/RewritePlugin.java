/*
 * Copies each entry of the jar named by args[0] into the jar named by args[1]. Bytes of non-class
 * entries pass through unchanged, while each .class entry is read by ASM, renamed through the
 * remapper and rewritten.
 */
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build tool: rewrites kotlin-android-extensions for the non-embeddable compiler that
 * kotlin-maven-plugin runs. Class references to org/jetbrains/kotlin/com/intellij/ go back to
 * com/intellij/, and AndroidComponentRegistrar.reportRemovedError returns without reporting.
 * Usage: java -cp asm.jar:asm-commons.jar RewritePlugin.java in.jar out.jar
 */
public class RewritePlugin {
    static final String RELOCATED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Works on internal names, so "org/jetbrains/kotlin/com/intellij/psi/PsiElement"
                // becomes "com/intellij/psi/PsiElement". A name outside RELOCATED comes back as it
                // is.
                return name.startsWith(RELOCATED) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep the existing frames and max values, so the replaced method must
                    // state its own.
                    ClassWriter writer = new ClassWriter(0);
                    ClassVisitor visitor = new ClassRemapper(writer, remapper);
                    if (e.getName().contains("/AndroidComponentRegistrar")) {
                        visitor = new ClassVisitor(Opcodes.ASM9, visitor) {
                            @Override
                            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                                if (!name.equals("reportRemovedError")) return mv;
                                mv.visitCode();
                                mv.visitInsn(Opcodes.RETURN);
                                // A bare RETURN uses no operand stack. The locals count must still
                                // cover this and the parameters, since nothing recomputes it.
                                mv.visitMaxs(0, 10);
                                mv.visitEnd();
                                // Returning null makes ClassReader skip the original body, leaving
                                // only the RETURN emitted above.
                                return null;
                            }
                        };
                    }
                    new ClassReader(data).accept(visitor, 0);
                    data = writer.toByteArray();
                }
                // A fresh entry carrying only the name lets ZipOutputStream work out the size and
                // CRC of the possibly changed bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}

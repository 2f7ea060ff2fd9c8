"""Merges library manifests into the app's: their permissions and <application> children, with
${applicationId} filled. Usage: merge-manifest.py <app manifest> <out> <package> <lib manifests...>"""
import sys
import xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")
app_file, out, package, libs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
root = ET.parse(app_file).getroot()
application = root.find("application")
names = {e.get(A + "name") for e in root.iter() if e.get(A + "name")}
for lib in libs:
    lib_root = ET.fromstring(open(lib).read().replace("${applicationId}", package))
    for perm in lib_root.findall("uses-permission"):
        if perm.get(A + "name") not in names:
            names.add(perm.get(A + "name"))
            root.insert(0, perm)
    lib_app = lib_root.find("application")
    for child in (lib_app if lib_app is not None else []):
        if child.get(A + "name") not in names:
            names.add(child.get(A + "name"))
            application.append(child)
ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)

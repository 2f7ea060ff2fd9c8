#!/usr/bin/env bash
# Build step run by Maven (antrun, phase initialize): unpacks the AARs that copy-dependencies put
# in target/aars and target/test-aars, merges the manifests, runs Debian's aapt to make R and the
# resource APK that Robolectric loads, and readies the kotlin-android-extensions compiler plugin.
# Usage: tools/android-prepare.sh <app package> <android-all jar>
set -euo pipefail
pkg=$1
t=target
rm -rf $t/classes $t/test-classes $t/maven-status $t/kotlin-classes $t/kapt-classes $t/generated-sources/kapt $t/android
mkdir -p $t/classes $t/test-classes $t/android/aar $t/android/gen

packages=()
res_args=()
asset_args=()
manifests=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/android/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d $t/classes -x 'META-INF/*'; done
  if [ -d "$dir/res" ]; then
    # aapt 1 reads neither <id name=".."/> nor android:lStar (newer AARs).
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#android:lStar="[^"]*"##g; /name="android:lStar"/d' {} +
    res_args+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # The project carries its own R for this package.
  if [ -n "$p" ] && [ "$p" != "$pkg" ] && [ "$p" != androidx.lifecycle.viewmodel.savedstate ]; then
    packages+=("$p")
  fi
  manifests+=("$dir/AndroidManifest.xml")
done
for aar in $t/test-aars/*.aar; do
  [ -f "$aar" ] && [ ! -f "$t/aars/$(basename "$aar")" ] || continue
  dir=$t/android/test-aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/test-classes -x 'META-INF/*'
done

python3 tools/merge-manifest.py src/main/AndroidManifest.xml $t/android/AndroidManifest.xml "$pkg" "${manifests[@]}"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $t/android/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -J $t/android/gen --extra-packages "$extra" \
  -F $t/android/resources.ap_
javac -nowarn -d $t/classes $(find $t/android/gen -name R.java)

# kotlin-android-extensions is built for the embeddable compiler and refuses to run since 1.8:
# undo the relocation and drop that refusal so kotlin-maven-plugin can load it.
cp=$t/tools/asm-9.7.jar:$t/tools/asm-commons-9.7.jar
java -cp "$cp" tools/RewritePlugin.java $t/tools/kotlin-android-extensions-*.jar $t/tools/android-extensions.jar

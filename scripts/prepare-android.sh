#!/usr/bin/env bash
# Build step: puts the AARs' classes on the class path and makes the libraries' R classes with aapt.
# Main AARs go to target/classes, test-only AARs (Robolectric's, compose ui-test's) to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aapt $t/classes $t/test-classes $t/aar/res $t/gen-r
extra=()
res=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  dir=$t/aar/res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$out"; done
    rm -rf "$dir/classes.jar" "$dir/libs"
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name="x"/> nor android:lStar (absent from Debian's framework-res).
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/lStar/d' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $t/gen-r && mkdir -p $t/gen-r
# Debian's framework-res is Android 10: attributes of later APIs are left out of aapt's copy only.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $t/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M $t/aapt/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J $t/gen-r -F $t/resources.ap_
# The committed src/main/java/com/example/R.java is the app's R; compile the libraries' ones only.
rm -rf $t/gen-r/com/example $t/gen-r/com/soundhub
find $t/gen-r -name R.java > $t/gen-r/files.txt
javac -nowarn -d $t/classes @$t/gen-r/files.txt

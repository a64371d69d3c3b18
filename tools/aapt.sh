#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar/<scope>/.
# Unpacks each AAR's classes onto the main (or, for test scope, the test) class path, then makes
# R.java for the app and each library and the resources APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  x=$t/aar/x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$x"
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
  [ "$scope" = test ] && continue
  if [ -d "$x/res" ]; then
    # aapt v1 knows no <id name=.../> tag.
    find "$x/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$x/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=jito.tanvir.com
PROPS

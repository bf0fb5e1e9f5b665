#!/usr/bin/env bash
# Run by Maven: unpacks the AARs, puts their classes on the class path and packs all resources with aapt.
set -euo pipefail
t=$PWD/target; rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in $(tr ':' ' ' < "$t/aars-test.txt"); do
  d=$t/aar/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  out=$t/classes; grep -qF "$aar" "$t/aars-main.txt" || out=$t/test-classes
  [ ! -f "$d/classes.jar" ] || (cd "$out" && jar xf "$d/classes.jar")
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
rm "$t/generated-sources/r/com/evrevik/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evrevik\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

#!/bin/sh
# Unpacks every AAR copied to target/aars/ into target/aars/<name>/, then compiles
# src/main/res plus each AAR's res/ (and src/main/assets when present) into
# target/resources.ap_, writes R.java for the app and every library package that has
# an R.txt, and the test_config.properties that Robolectric reads. Run from the project directory.
set -eu
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
set -- -S src/main/res
pkgs=
for a in "$T"/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then set -- "$@" -S "$d/res"; fi
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/')
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
if [ -d src/main/assets ]; then set -- "$@" -A src/main/assets; fi
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.ixvoro.russia
P

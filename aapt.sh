#!/usr/bin/env bash
# Makes R for the app and each library package with Debian's aapt, the resource apk Robolectric
# loads, and the test_config.properties that points Robolectric at it.
set -e
cd "$(dirname "$0")"
for f in target/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p target/aar/$n; (cd target/aar/$n && unzip -qo ../../../"$f")
done
S=""; P=""
for d in target/aar/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --auto-add-overlay --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.android.gift.ebooking\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties

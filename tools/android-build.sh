#!/usr/bin/env bash
# What Maven cannot do for Android: puts each AAR's classes on the class path (target/classes),
# links the app's and the libraries' resources with aapt into R classes and the resource apk that
# Robolectric reads, and builds the stand-in native library izone_jni (see stubs/izone_jni.c).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native $t/aar-x
res=() pkgs=com.swmansion.rnscreens
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S node_modules/react-native-screens/android/src/main/res --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=au.com.garnolia.westaflex
CONF
gcc -shared -fPIC -o $t/native/libizone_jni.so stubs/izone_jni.c

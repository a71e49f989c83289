#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: puts every AAR's classes on the class path (target/classes),
# links the app's resources with every AAR's res through Debian's aapt, makes R for the app and for
# each AAR's package, and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-res

res_args=() ; pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aars/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt links against API 29: drop what newer AARs declare for later APIs.
    rm -rf "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n"
    { grep -rlE 'lStar' "$T/aar-res/$n" || true; } | xargs -r sed -i -E '/<item name="android:lStar"|<attr name="android:lStar"/d; s/ android:lStar="[^"]*"//g; s/ app:lStar="[^"]*"//g'
    # aapt1 knows ids declared as items only.
    find "$T/aar-res/$n" -name '*.xml' -path '*values*' | xargs -r sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$T/aar-res/$n")
  fi
  pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I $FW -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elrivia.be
P

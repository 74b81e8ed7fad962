#!/bin/sh
# Compiles the app's resources with the AARs' resources: R.java and the resource apk for Robolectric.
set -e
T=target; mkdir -p $T/aar-res $T/generated-sources/r $T/test-config/com/android/tools
S=""; P=""; R=""; [ -d src/main/res ] && R="-S src/main/res"; [ -d src/main/assets ] && R="$R -A src/main/assets"
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-res/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); P="$P:$pkg"
  if [ -d "$d/res" ]; then
    # aapt 1 reads ids declared as <item type="id">, not as <id>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    # nor a format on a framework attr inside a styleable, nor an id that a layout names before it declares it
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    S="$S -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml $R $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.oplus.onet\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-config/com/android/tools/test_config.properties

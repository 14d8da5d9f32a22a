#!/bin/bash
# Unpacks the AAR dependencies onto the class path and links the app's resources with
# Debian's aapt into R classes and target/resources.ap_ (read by Robolectric).
# Usage: bash build/resources.sh TARGET_DIR   (run by Maven in generate-sources)
set -e
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
S=""
P=""
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt2-only forms that aapt1 does not read
      find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' -e 's|"@id/|"@+id/|g' {} +
    fi
  fi
  # test-only AARs go to the test class path
  out="$T/classes"
  case "$n" in androidx.test.monitor) out="$T/test-classes" ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"  -x "META-INF/MANIFEST.MF" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"  -x "META-INF/MANIFEST.MF" 2>/dev/null || true; done
  # the support library's resources repeat androidx's with other formats; only its classes are used
  case "$n" in com.android.support.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    P="$P:$pkg"
  fi
done
P="${P#:}"
RES=""
[ -d src/main/res ] && RES="-S src/main/res"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  $RES $S $ASSETS -I "$FRAMEWORK" -F "$T/resources.ap_" ${P:+--extra-packages "$P"}
# R classes the first commit holds with fixed ids are kept; drop the generated copies
for given in com/renvatec/dravotia com/qy/target com/android/qy/payment com/qy/android/components/translator; do
  if [ -f "src/main/java/$given/R.java" ]; then rm -f "$T/generated-sources/r/$given/R.java"; fi
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melbezo.mobile.acclerater
EOF

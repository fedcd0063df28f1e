#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes R with Debian's aapt and writes Robolectric's resource config.
# Run by Maven in generate-sources (pom.xml); the AARs were copied to target/aars/{main,test} in initialize.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r"
res_args=() packages=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    work="$t/aar-res/$name"
    mkdir -p "$work"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
    done
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
      # aapt v1 (API 29) knows neither <id name=…/> in values files nor attributes newer than API 29.
      find "$work/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
      find "$work/res" -name '*.xml' -exec sed -i -E -e 's# android:lStar="[^"]*"##g' -e 's#<attr name="android:lStar"\s*/>##g' {} +
      res_args+=(-S "$work/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.pelnemex.pro
CONF

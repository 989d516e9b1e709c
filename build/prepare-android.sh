#!/bin/bash
# Does the Android steps Maven has no plugin for: puts the classes of the AARs that Maven copied
# on the class path, and makes R and the resource APK with Debian's aapt, for the build and Robolectric.
# Usage: prepare-android.sh <build directory> <project directory>
set -euo pipefail
T=$1; B=$2
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/generated-sources/r"
RES=(); PKGS=ru.meltavan.customer.komfortnoe
unpack() { # aar, classes folder
  local d="$T/aar/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt v1 reads none of these newer forms: rewrite the unpacked copies
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res"); PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done

ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" -I "$FW" -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ru.meltavan.customer.prize
P

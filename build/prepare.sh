#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path), puts their classes into
# target/classes, and runs Debian's aapt once over the app's and the libraries' resources:
# it writes R for every package and the resource apk that Robolectric reads in tests.
set -euo pipefail
framework="$1"
top="$(cd "$(dirname "$0")/.." && pwd)"
t="${2:-$top/target}"
mkdir -p "$t/classes" "$t/aar-unpacked" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
resdirs=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$t/classes" || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$t/classes" || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${resdirs[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/app_lms.ap_" \
  --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app_lms.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.drametro.mobile.mobius_enterprise.app_lms
PROPS

#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that dependency:build-classpath listed,
# puts their classes on the class path, and has aapt make R and the resources package that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res=() extra=()
unpack() { # AAR, classes dir; prints the unpacked folder
  local d="$t/aar/$(basename "$1" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  echo "$d"
}
IFS=: read -ra app <<<"$(cat "$t/aars-app.txt")"
for a in "${app[@]}"; do
  d=$(unpack "$a" "$t/classes")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then extra+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
IFS=: read -ra all <<<"$(cat "$t/aars-test.txt")"
for a in "${all[@]}"; do
  [[ ":$(cat "$t/aars-app.txt"):" == *":$a:"* ]] || unpack "$a" "$t/test-classes" >/dev/null
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alvimex.valam.mataji.ringtone
EOF

#!/bin/bash
# Turns the AARs copied by maven-dependency-plugin (target/aar/main/*.aar, target/aar/test/*.aar)
# plus src/main/res + src/main/assets into
#   - target/generated-sources/r/**/R.java (app package + every library package, same ids)
#   - target/resources.ap_  (binary resources.arsc + compiled xml + assets) that Robolectric loads
#   - target/classes        (classes.jar of every main AAR; AAR classes are not on Maven's class path)
#   - target/test-classes   (classes.jar of test-scope AARs, none today)
#   - target/test-classes/com/android/tools/test_config.properties (Robolectric build-system API)
set -euo pipefail
BASE="${1:-$(cd "$(dirname "$0")/.." && pwd)}"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install android-framework-res)" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt (apt-get install aapt)" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unzip each AAR into a folder next to it: target/aar/main/foo.aar -> target/aar/main/foo/
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done

unjar() { unzip -qo "$1" -d "$2"; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }

RES_ARGS=()
PKGS=()
for d in "$T"/aar/main/*.aar; do
  d="${d%.aar}"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p="$(pkg_of "$d")"; [ -n "$p" ] && PKGS+=("$p")
done
for d in "$T"/aar/test/*.aar; do
  d="${d%.aar}"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/test-classes"
done

# extra packages: every library package, plus any in-app package that needs its own R
EXTRA="$(printf '%s\n' "${PKGS[@]}" nl.zenberel.festivalapp | sort -u | paste -sd: -)"

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$BASE/src/main")
PROPS

#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources.
# Usage: android-resources.sh <basedir> <build-dir> [framework-res.apk]
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.zalvito.fenrevo
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
GEN="$OUT/generated-sources/aapt"
EXPLODED="$OUT/aar/exploded"
APK="$OUT/resources.ap_"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
for scope in main test; do
  if [ "$scope" = main ]; then CLASSES="$OUT/classes"; else CLASSES="$OUT/test-classes"; fi
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$EXPLODED/$scope/$(basename "$aar" .aar)"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do   # AAR classes -> class path
      if [ -f "$jar" ]; then extract "$jar" "$CLASSES"; fi
    done
    rm -f "$CLASSES/META-INF/MANIFEST.MF"
    [ "$scope" = main ] || continue                         # test AARs: classes only
    if [ -d "$dir/res" ]; then
      # Debian's aapt: "Found tag id where item is expected" -> rewrite <id name="x"/>
      find "$dir/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id[[:space:]]+name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then      # this library's code uses its own R
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
    fi
  done
done
PKGS+=(sdk.chat.core sdk.chat.ui.extras)   # the chat SDK stand-in's R classes (stubs/sdk)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
if [ -d "$BASEDIR/src/main/assets" ]; then ASSET_ARGS=(-A "$BASEDIR/src/main/assets"); fi

# the app's res first: with aapt the left-most -S wins
aapt package -f -m --auto-add-overlay -M "$MANIFEST" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$EXTRA" -J "$GEN" -F "$APK"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: R for $APP_PKG + $(echo "$EXTRA" | tr : '\n' | wc -l) library packages -> $APK"

#!/usr/bin/env bash
# Build step run by pom.xml (antrun): unpack the classes of each AAR, make R and the resource APK with Debian's aapt,
# and tell Robolectric where they are.  Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1 target=$2 framework=$3
unpack() { # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    stamp="$2/.$(basename "$aar").done"
    [ -e "$stamp" ] && continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi  # 11: an empty jar
    done
    if [ -d "$tmp/res" ]; then
      mkdir -p "$target/aars/res"; rm -rf "$target/aars/res/$(basename "$aar" .aar)"
      mv "$tmp/res" "$target/aars/res/$(basename "$aar" .aar)"
    fi
    rm -rf "$tmp"; touch "$stamp"
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/aar-test-classes"

# R for the app, and for the libraries whose code reads their own R at run time.
gen=$target/generated-sources/aapt
rm -rf "$gen" "$target/generated-sources/r"; mkdir -p "$gen" "$target/generated-sources/r/com/dordatix"
fb=$(ls -d "$target"/aars/res/*facebook-android-sdk-* | head -1)
aapt package -f -m --auto-add-overlay --extra-packages com.facebook -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$fb" -A "$base/src/main/assets" \
  -I "$framework" -F "$target/dordatix.ap_"
# aapt writes a Manifest.java beside R; the committed com/dordatix/Manifest.java is the one that compiles.
cp "$gen/com/dordatix/R.java" "$target/generated-sources/r/com/dordatix/"
mkdir -p "$target/generated-sources/r/com/facebook" && cp "$gen/com/facebook/R.java" "$target/generated-sources/r/com/facebook/"

cfg=$target/resources-config/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$target/dordatix.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.dordatix
PROPS

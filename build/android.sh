#!/usr/bin/env bash
# Android build steps Maven calls: "resources" explodes the AARs and runs Debian's aapt; "native" builds the JNI library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

explode() { # explode <aar> <dir>
  rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$1")
}

resources() {
  mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes
  local res=() pkgs=()
  for aar in $T/aars/*.aar; do
    local d=$T/aar/$(basename "$aar" .aar)
    explode "$PWD/$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd $T/classes && unzip -qo "$OLDPWD/$j" -x 'META-INF/*'); fi
    done
    if [ -d "$d/res" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g'
      res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  for aar in $T/test-aars/*.aar; do
    explode "$PWD/$aar" "${aar%.aar}"
  done
  local assets=()
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bridania
PROPS
}

native() {
  local jh; jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  mkdir -p $T/native
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -I$T/native/include src/main/jni/*.c -o $T/native/libbridania.so
}

"$1"

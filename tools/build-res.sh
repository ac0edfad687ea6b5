#!/usr/bin/env bash
# Build step (generate-sources): puts the support AARs' classes on the class path, runs Debian's aapt
# over src/main/res and each AAR's res/ to make R and the resources apk, and writes the file that
# tells Robolectric where they are.   usage: build-res.sh <build dir>
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
classes=$out/classes
gen=$out/generated-sources/r
mkdir -p "$classes" "$gen" "$out/test-classes/com/android/tools"

res_args=()
pkgs=(com.android.comicsisland com.peltario.comic.compoents com.peltario.txtreaderlib com.peltario.comic.bubble)
for file in "$out"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  stamp=$classes/.unpacked-$(basename "$aar")
  if [ -f "$aar/classes.jar" ] && [ ! -f "$stamp" ]; then
    unzip -qqo "$aar/classes.jar" -d "$classes" || [ $? = 11 ]
    touch "$stamp"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

apk=$out/resources.ap_
aapt package -f -m --auto-add-overlay -J "$gen" -F "$apk" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# R is compiled here, not by the compiler plugin: the first commit's activity/R.java, which is excluded from
# the build, shares its path, and an exclude would hide both; javac then prefers this newer R.class to it.
javac -nowarn -encoding UTF-8 -d "$classes" $(find "$gen" -name R.java)

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.android.comicsisland.activity
PROPS

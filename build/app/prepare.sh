#!/usr/bin/env bash
# Runs before compiling the app (generate-sources):
# 1. stages src/main/java less the files named in build/excluded.txt into target/staged-src;
# 2. stages the AARs' res/ (from build/aars) with the text fixes aapt1 needs;
# 3. runs aapt: R.java for the app package and every package whose R the code imports, and the
#    resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$app/../.." && pwd)
t=$app/target
python3 "$app/stage.py" "$root" "$t"
rm -rf "$t/generated-sources/r" "$t/generated-sources/r-lib"
mkdir -p "$t/generated-sources/r" "$t/generated-sources/r-lib" "$t/test-config/com/android/tools"
libres=() pkgs=()
for d in "$t"/aar-res/*/; do
  libres+=(-S "$d")
  pkgs+=("$(cat "${d%/}.package")")
done
extra=$(printf '%s\n' "${pkgs[@]}" $(grep -v '^#' "$root/build/r-packages.txt") | sort -u | paste -sd:)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${libres[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$t/resources.ap_"
# the libraries' own R classes go to javac alone: no Kotlin file reads them
for p in "${pkgs[@]}"; do
  d=${p//.//}
  if ! grep -qx "$p" "$root/build/r-packages.txt"; then
    mkdir -p "$t/generated-sources/r-lib/$d" && mv "$t/generated-sources/r/$d/R.java" "$t/generated-sources/r-lib/$d/"
  fi
done
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.evrario.extmse.driver
PROPS

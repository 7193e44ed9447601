#!/usr/bin/env bash
# Unpacks each AAR copied to target/aar: its classes.jar (and libs/*.jar) into target/classes, so
# that this module's jar carries every AAR's classes; its res/ into target/res/<name> for aapt.
set -euo pipefail
t=$1
rm -rf "$t/res" "$t/aarx"; mkdir -p "$t/classes" "$t/res" "$t/aarx"
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  mkdir -p "$t/aarx/$n"
  unzip -qo "$aar" -d "$t/aarx/$n"
  for j in "$t/aarx/$n/classes.jar" "$t/aarx/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  if [ -d "$t/aarx/$n/res" ] && [ -n "$(ls -A "$t/aarx/$n/res")" ]; then
    cp -r "$t/aarx/$n/res" "$t/res/$n"
    # the package of the library's R, for aapt's --extra-packages
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aarx/$n/AndroidManifest.xml" | head -1 > "$t/res/$n.package"
  fi
done

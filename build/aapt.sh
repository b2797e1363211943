#!/usr/bin/env bash
# Unpacks each AAR that the build copied under target/aars*, puts its classes.jar on the class path
# (target/classes, or target/test-classes for test-only AARs), then makes R (app and libraries) and
# the resource APK with Debian's aapt from AndroidManifest.xml, res/, assets/ and the res/ of each
# AAR. Args: the build directory, framework-res.apk.
set -euo pipefail
target=$(cd "$1" && pwd); framework=$2; top=$(cd "$(dirname "$0")/.." && pwd)
extract() { mkdir -p "$2"; (cd "$2" && jar xf "$1" && rm -rf META-INF); }
for file in "$target"/aars*/*.aar; do extract "$file" "${file%.aar}"; done
args=(); packages=()
for aar in "$target"/aars/*/ "$target"/aars-nores/*/; do
    [ -f "$aar/classes.jar" ] && extract "$aar/classes.jar" "$target/classes"
done
for aar in "$target"/aars-test/*/; do extract "$aar/classes.jar" "$target/test-classes"; done
for aar in "$target"/aars/*/; do
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$top/assets" ] && assets=(-A "$top/assets")
aapt package -f -m --auto-add-overlay -M "$top/AndroidManifest.xml" -S "$top/res" "${args[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

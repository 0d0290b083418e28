#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied (their classes onto the class path),
# makes R with Debian's aapt from the app's res and the AARs' res, and builds native-lib.
# Usage: prepare-android.sh <target dir> <R source dir>
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
rm -rf "$work" "$gen" "$target/test-aar-classes"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-aar-classes" "$target/native"

res_args=()
packages=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # AARs that only the tests bring (Robolectric's androidx.test ones) go to their own folder.
    out=$target/test-aar-classes
    if [ -f "$target/aars/main/$name.aar" ]; then
        out=$target/classes
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

gcc -shared -fPIC -o "$target/native/libnative-lib.so" "$base/src/main/cpp/native-lib.c"

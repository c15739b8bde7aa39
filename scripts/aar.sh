#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the Android libraries that Maven copied to
# target/aar, puts their classes in target/lib-classes (test-only ones in target/test-lib-classes),
# and runs Debian's aapt over the app's and the libraries' resources: R.java for the app and each
# library package (target/generated-sources/r) and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-unpacked $t/lib-classes $t/test-lib-classes $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    out=$t/lib-classes
    case $aar in */test/*) out=$t/test-lib-classes ;; esac
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
        done
    fi
    if [ "$out" = $t/lib-classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_

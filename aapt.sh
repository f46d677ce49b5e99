#!/bin/bash
# The resource step (run by Maven at generate-sources): unpacks each aar that target/aars.txt lists,
# puts its classes into target/classes, and has Debian's aapt make R.java for the app and for every
# library package, and the resource table target/resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
rm -rf aars generated-sources/r && mkdir -p aars classes generated-sources/r
res=() pkgs=()
for aar in $(tr ':' ' ' < aars.txt); do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=($(grep -o -m1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

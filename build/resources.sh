#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res/ for aapt), generates the three
# R classes with Debian's aapt, and writes the config through which Robolectric finds the resources.
set -euo pipefail
top=$(pwd)
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=(-S "$top/src/main/res")
packages=com.sytetor.snapcheats.common:com.sytetor.gdprmanager
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aars-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -oq "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" "${resdirs[@]}" --extra-packages "$packages" \
    -I "$framework" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sytetor.snapcheats.wwf
PROPS

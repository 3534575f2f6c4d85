#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the AARs' classes on the class paths and makes R
# with Debian's aapt from the app's res and the AARs' res; hands aapt's resource apk to Robolectric.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$target/tmp" "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/aars/unpacked"

unpack() { # aar, folder its classes go to; prints the aar's package when it has res
    local aar=$1 classes=$2 dir=$target/aars/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1
    fi
}

res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
    pkg=$(unpack "$aar" "$target/classes")
    if [ -n "$pkg" ]; then
        res_args+=(-S "$target/aars/unpacked/$(basename "$aar" .aar)/res")
        packages+=("$pkg")
    fi
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" >/dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$app_package
PROPS

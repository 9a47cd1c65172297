#!/bin/bash
# Links the app's resources with the unpacked libraries' resources (Debian's aapt) and writes
# R.java for the app package, the app's other R packages and every library package.
set -e
root="$1"      # repository root
target="$2"    # app/target
libs="$root/android-libs/target/aar"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
res_args=()
packages="com.sydato.ui:com.sydato.chat:com.sydato.survey:com.sydato.attendees:com.sydato.module_common:com.sydato.module_common.util:com.sydato.util:com.sydato.apps.usopfgames.android"
for dir in "$libs"/*; do
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sydato.android
PROPS

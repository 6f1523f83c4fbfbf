#!/usr/bin/env bash
# Run from target/ by the build: unpacks the AARs that dependency:copy-dependencies left in aars/,
# puts their classes into classes/, makes every R with aapt, and tells Robolectric where the
# manifest and the resource apk are.
set -euo pipefail
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d "aar/$n"
    if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d classes; fi
done
res=() packages=()
for n in appcompat-v7 recyclerview-v7 support-compat coordinatorlayout; do
    res+=(-S "aar/com.android.support.$n/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/com.android.support.$n/AndroidManifest.xml")")
done
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evmedor.etima\n' \
    "$manifest" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), in target/: unpacks each aar that
# copy-dependencies put under aar/main (the app's) and aar/test (Robolectric's), puts its classes
# beside the app's or the tests', and compiles the resources with Debian's aapt into R classes
# and a resource apk that Robolectric loads through test_config.properties.
# Arguments: aapt, framework-res.apk, the project's folder.
set -e
aapt=$1 framework=$2 project=$3
for a in aar/*/*.aar; do d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"; done
for d in aar/main/*/; do unzip -qo "$d/classes.jar" -d classes; done
for d in aar/test/*/; do unzip -qo "$d/classes.jar" -d test-classes; done
res=() packages=()
for d in aar/main/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p generated-sources/r test-classes/com/android/tools
"$aapt" package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${res[@]}" \
    -J generated-sources/r -F biskit-res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.kt.biskit\n' \
    "$project/src/main/AndroidManifest.xml" "$PWD/biskit-res.apk" > test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Makes the R classes and the binary resources (target/app.ap_) with Debian's aapt from the app's
# res/ and the unpacked AARs' res/, and points Robolectric at them (test_config.properties).
set -e
cd "$(dirname "$0")"
top=$(cd .. && pwd); gen=target/generated-sources/r; cfg=target/test-classes/com/android/tools
rm -rf "$gen" && mkdir -p "$gen" "$cfg" target/assets
args=(-S ../src/main/res)
for d in ../aars/target/res/*; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.ap_ \
  --extra-packages "$(paste -sd: ../aars/target/packages.txt):com.zh.mvvmcore"
cat > "$cfg/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/app/target/assets
android_resource_apk=$top/app/target/app.ap_
android_custom_package=com.welrotix.photoutil
END

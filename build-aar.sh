#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Unpacks each AAR that maven-dependency-plugin
# copied to target/aars: its classes go into target/classes, and aapt makes R for the app and each
# library, and target/resources.ap_ for Robolectric. Then makes the certificate of the UploadHD
# stand-in (stubs/uploadhd) that the tests trust.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
rm -rf target/aar-unpacked target/generated-sources/r
mkdir -p target/aar-unpacked target/classes target/generated-sources/r
res=() packages=()
for aar in target/aars/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$top/$aar")
  if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "$top/$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
if [ ! -f target/uploadhd.p12 ]; then
  keytool -genkeypair -keyalg RSA -alias uploadhd -dname CN=storage.uploadhd.com -ext SAN=dns:storage.uploadhd.com \
    -validity 3650 -storetype PKCS12 -keystore target/uploadhd.p12 -storepass uploadhd -keypass uploadhd
fi

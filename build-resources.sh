#!/usr/bin/env bash
# Unpacks the aar libraries into target/classes, generates R with aapt and makes the stand-in server's
# TLS certificate. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r"
resources=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${resources[@]}" \
    --extra-packages "$extra" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The stand-in server's certificate for the https host the app names, and a trust store holding it.
if [ ! -f "$target/standin-trust.jks" ]; then
    rm -f "$target/standin.jks" "$target/standin.cer"
    keytool -genkeypair -keystore "$target/standin.jks" -storepass standin -keypass standin -alias standin \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=ipfind.co" -ext "SAN=dns:ipfind.co" >/dev/null 2>&1
    keytool -exportcert -keystore "$target/standin.jks" -storepass standin -alias standin -file "$target/standin.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$target/standin-trust.jks" -storepass standin -alias standin \
        -file "$target/standin.cer" >/dev/null 2>&1
fi

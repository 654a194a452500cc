#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in target/aars,
# makes R and the compiled resources with Debian's aapt, the Robolectric test config, and the backend
# replacement's TLS key, trust store and hosts file.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
HOSTS="appserver.example login.example api.service.example api.example expense-api.example service.example ledger-service.example backend.example"

res_args=() packages=()
for scope in compile test; do
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    mkdir -p "$dest"
    while IFS= read -r aar; do
        rel=${aar#"$T/aars/$scope/"}
        dir=$T/aar/${rel//\//_}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
        if [ $scope = compile ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done < <(find "$T/aars/$scope" -name '*.aar' 2>/dev/null | sort)
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" -A src/main/assets -I "$FRAMEWORK" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.hm.soft.mywallet
EOF

tls=$T/tls
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -noprompt -keystore "$tls/server.p12" -storetype PKCS12 -storepass mywallet -alias backend \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "SAN=${san%,}"
    keytool -exportcert -keystore "$tls/server.p12" -storepass mywallet -alias backend -file "$tls/backend.crt"
    keytool -importcert -noprompt -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass mywallet -alias backend -file "$tls/backend.crt"
fi
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$tls/hosts"

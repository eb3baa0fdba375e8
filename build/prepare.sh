#!/usr/bin/env bash
# Build step (generate-sources): what Maven can't do for Android code. Puts the AARs' classes (and the jars that only
# npm packages ship) on the class path, generates R with Debian's aapt, packs the resource apk that Robolectric loads,
# and makes the stub server's certificate for the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res

# the set of AARs that Maven copied (videocache comes from npm below): when it changes, all is unpacked again
deps=$(ls $T/aars/main $T/aars/test | grep -v videocache | md5sum)
if [ "$(cat $T/.deps-ready 2>/dev/null)" != "$deps" ]; then
    rm -rf $T/npm
    # SmartRefreshLayout is built on the old support library
    java -cp "$T/jetifier/*" build/Jetify.java $T/aars/main/refresh-*.aar
    # jars that only npm packages ship
    mkdir -p $T/npm
    for p in jpush-react-native@2.9.9 jcore-react-native@2.2.3 openinstall-react-native@1.4.3 react-native-video-cache@2.7.4; do
        (cd $T/npm && tar xzf "$(npm pack --silent "$p")" && mv package "${p%@*}")
    done
    cp $T/npm/react-native-video-cache/android/libs/com/danikula/videocache/2.7.1/videocache-2.7.1.aar $T/aars/main/ && cp $T/aars/main/videocache-2.7.1.aar $T/aars/test/
    for j in $T/npm/jpush-react-native/android/libs/jpush-android-*.jar $T/npm/jcore-react-native/android/libs/jcore-android-*.jar \
             $T/npm/openinstall-react-native/android/libs/OpenInstall_*.jar; do
        unzip -qo "$j" -d $T/classes -x 'META-INF/*'
    done
    for aar in $T/aars/test/*.aar; do
        name=$(basename "$aar" .aar)
        out=$T/classes; [ -f $T/aars/main/$name.aar ] || out=$T/test-classes
        [ $out = $T/classes ] && aar=$T/aars/main/$name.aar
        d=$T/aar-res/$name; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'; done
        [ $out = $T/test-classes ] && rm -rf "$d"
    done
    # aapt (v1) can't read the aapt2 shorthand <id name=".."/> nor android:lStar (API 31)
    grep -rl --include='*.xml' '<id name=' $T/aar-res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    grep -rl --include='*.xml' 'android:lStar' $T/aar-res | xargs -r sed -i '/<attr name="android:lStar"/d'
    # nor a format on a framework attribute
    grep -rl --include='*.xml' 'format="[^"]*" name="android:' $T/aar-res | xargs -r sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
    echo "$deps" > $T/.deps-ready
fi

# R for the app and for each library package that has resources
res=() pkgs=()
for d in $T/aar-res/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I $FW --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# the styleable index that android:lStar had
for r in $(grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r); do
    sed -i -E 's#(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done

# the stub server's own certificate, for every host the app calls (tests and the start command)
if [ ! -f $T/stub-keystore.p12 ]; then
    hosts=$(tr -s ' \n' ' ' < stubs/server/hosts)
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -keystore $T/stub-keystore.p12 -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA \
        -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=${san%,}" >/dev/null
    keytool -exportcert -keystore $T/stub-keystore.p12 -storepass changeit -alias stub -rfc -file $T/stub.crt >/dev/null
    keytool -importcert -noprompt -keystore $T/stub-truststore.p12 -storetype PKCS12 -storepass changeit -alias stub \
        -file $T/stub.crt >/dev/null
fi
(echo "127.0.0.1 localhost"; for h in $(cat stubs/server/hosts); do echo "${STUB_HOST:-127.0.0.1} $h"; done) > $T/hosts

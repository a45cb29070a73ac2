#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt, as Maven's generate-sources step:
# unpacks each AAR copied to target/aars, puts its classes in target/classes, compiles
# the resources of the app and of every AAR into target/resources.ap_ and writes R.java
# for the app and for each library package, compiled into target/classes. Robolectric reads the result through
# target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$root/target}"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res_args=() ; pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt2-only form of an id declaration; Debian's aapt takes the item form.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x "META-INF/*" >/dev/null 2>&1 || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# AARs that only the tests use (Robolectric's androidx.test) give their classes to the tests.
for aar in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$t/test-aar-classes.jar"
  unzip -qo "$t/test-aar-classes.jar" -d "$t/test-classes" -x "META-INF/*" >/dev/null 2>&1 || true
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$fw" -F "$t/resources.ap_" \
  -J "$t/generated-sources/r" --extra-packages "$extra"
# The generated R classes are compiled here: the first commit's R.java copies, which stand twice,
# are excluded from the compiler's sources by name.
find "$t/generated-sources/r" -name R.java > "$t/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$t/classes" @"$t/r-sources.txt"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=uk.co.zenvevio.dpsmobile
PROPS

# The replacement server's TLS key, made anew at build time and trusted by the test JVM
# (surefire's argLine); stubs/hosts maps the names the app calls to this machine.
if [ ! -f "$t/stub-tls.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname "CN=localhost" \
    -ext "SAN=dns:localhost,dns:graph.microsoft.com,dns:backend.example,dns:apim.example,dns:play.google.com,dns:in.appcenter.ms,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$t/stub-tls.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
fi

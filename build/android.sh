#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched (target/aars) onto the class path and makes R for the app
# and every AAR package with Debian's aapt; writes Robolectric's test_config.properties; makes the
# TLS key of the stand-ins on port 443 (not tracked), which the tests' JVM also trusts (pom argLine).
set -euo pipefail
exec 9>/tmp/android-res.lock; flock 9
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
# One self-signed key for every name build/hosts leads here but localhost, made anew each build.
rm -f $T/standin-tls.p12
keytool -genkeypair -keystore $T/standin-tls.p12 -storepass standin -alias standin \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$(awk '!/^#/ && NF == 2 && $2 != "localhost" {print "dns:" $2}' build/hosts | paste -sd, -)"
res_args=(-S src/main/res)
packages=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  # support-fragment is on the class path only for Ion's overloads; its resources clash with androidx
  case "$n" in com.android.support.*|android.arch.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt refuses <id name="x"/> in values files
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.doctome.telemed
PROPS

#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin wrote target/aars.txt,
# the resolved AARs with their paths in the local repository. It
#  1. unpacks every AAR's classes.jar (and libs/*.jar) into target/classes: that puts them on the compile and test class path;
#  2. rewrites the AAPT2-only constructs in the AARs' res/ that Debian's aapt (v1, API 29 framework) rejects;
#  3. runs aapt once over the app's res and all AARs' res, giving target/app.ap_ (loaded by Robolectric) and
#     target/generated-sources/r/<app package>/R.java; every library package gets a small R whose nested
#     classes extend the app's, so library code finds its ids (the same ids as in app.ap_).
#  (src/main/assets, if there, goes into app.ap_ too.)
# It does nothing when aars.txt, src/main/res, src/main/assets, the manifest and this script are unchanged since its last run.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk STAMP=target/android-res.done
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
IN="src/main/res src/main/AndroidManifest.xml $(ls -d src/main/assets 2>/dev/null || true) $0"
inputs() { cat $T/aars.txt; find $IN | sort; }
if [ -f $STAMP ] && cmp -s <(inputs) $STAMP && [ -z "$(find $IN -newer $STAMP -print -quit)" ]; then exit 0; fi
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-res.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }
APP=$(pkg_of src/main/AndroidManifest.xml)
rm -rf $T/aar $T/classes $T/generated-sources/r; mkdir -p $T/aar/ids/values $T/classes $T/generated-sources/r
S=(); PKGS=()
for a in $(sed -nE 's/^ *([^:]+:){5}(.*\.aar)$/\2/p' $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi; done
  PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res"); r=$d/res
  x() { { grep -rl --include='*.xml' -e "$1" $r || true; } | xargs -r sed -i -E "${@:2}"; }
  x '<id name='                     's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
  x 'format="[^"]*" name="android:' 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
  x 'name="android:lStar"'          's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
  x '<dimen name=.*%</dimen>'       's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g'
  if grep -rq --include='*.xml' '<macro name=' $r; then   # inline every @macro/NAME, then drop the <macro> lines
    grep -rh --include='*.xml' '<macro name=' $r | sed -nE 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1(["<])|\2\\1|g#p' > $d/macros.sed
    x '@macro/' -f $d/macros.sed
    x '<macro name=' '/<macro name=/d'
  fi
done
# aapt v1 wants every @id/x declared before it is used: declare them all up front
{ echo '<resources>'; { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $T/aar/*/res 2>/dev/null || true; } | sed -E 's#@\+?id/##' | sort -u |
  sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > $T/aar/ids/values/ids.xml
A=(); if [ -d src/main/assets ]; then A=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --max-res-version 29 -I $FW -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -S $T/aar/ids "${A[@]}" -J $T/generated-sources/r -F $T/app.ap_ > $T/aapt.log 2>&1 || { cat $T/aapt.log >&2; exit 1; }
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' $R
TYPES=$(sed -n 's/.*public static class \([a-z_]*\) .*/\1/p' $R)
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP"); do
  mkdir -p $T/generated-sources/r/${p//.//}
  { echo "package $p; public final class R {"; for t in $TYPES; do echo " public static final class $t extends $APP.R.$t {}"; done; echo "}"; } \
    > $T/generated-sources/r/${p//.//}/R.java
done
inputs > $STAMP

#!/usr/bin/env bash
# Fetches the libraries in deps.txt (AARs and the jars beside them) without transitives, unpacks
# their classes into target/classes (target/test-classes after [test]), and packages the app's and
# the libraries' resources with Debian's aapt into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/deps $T/classes $T/test-classes $T/aar $T/generated-sources/r
if [ ! -f $T/deps/.done ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
    grep -v -e '^#' -e '^\[' -e '^$' deps.txt | while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > $T/fetch-pom.xml
  mvn -q -B -f $T/fetch-pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$T/deps"
  touch $T/deps/.done
fi
unpack() { unzip -qqo "$1" -x 'module-info.class' -d "$2" || [ $? -eq 11 ]; }
if [ ! -f $T/aar/.done ]; then
  out=$T/classes
  grep -v -e '^#' -e '^$' deps.txt | while IFS=: read -r g a v t; do
    if [ "$g" = "[test]" ]; then out=$T/test-classes; continue; fi
    f=$T/deps/$a-$v.$t
    if [ "$t" = jar ]; then unpack "$f" $out; continue; fi
    d=$T/aar/$g.$a; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unpack "$j" $out; fi
    done
  done
  # aapt v1 knows neither android:lStar (API 31) nor the <id name="x"/> form.
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e '/<attr name="android:lStar"\/>/d' -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' {} +
  touch $T/aar/.done
fi
res=() pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# One R for the app: the one in src/main/java, whose ids res/values/public.xml pins.
rm -f $T/generated-sources/r/com/norneno/vpn/R.java
find $T/generated-sources/r -name R.java -exec sed -i \
  's/^\(\s*public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +

#!/bin/bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources): unpacks the
# AARs that maven-dependency-plugin copied to target/aars and puts their classes in
# target/classes, runs Debian's aapt over the app's and the libraries' resources (R.java to
# target/generated-sources/r, packaged resources to target/app.ap_), writes the
# test_config.properties that Robolectric reads, and builds the engine stand-in with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
STAMP=$T/android.stamp
mkdir -p $T/empty-sourcepath
exec 9>$T/.android.lock
flock 9
if [ -f $STAMP ] && [ -z "$(find pom.xml scripts src/main/res src/main/assets src/main/AndroidManifest.xml stubs/coregeom $T/aars -newer $STAMP 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar/ids/values $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PKGS=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a styleable's android: attribute
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# every id the libraries name, declared once, so that forward @id references resolve
{ echo '<resources>'
  grep -rhoE '@(\+)?id/[A-Za-z0-9_]+' $T/aar/*/res | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $T/aar/ids/values/ids.xml
RES+=(-S $T/aar/ids)
ASSETS=()
if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=com.veldadex.euclidea
PROPS
export JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
bash stubs/coregeom/build.sh $T/native
touch $STAMP

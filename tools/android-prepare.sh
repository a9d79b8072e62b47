#!/bin/sh
# Android build steps Maven cannot do itself. Run by exec-maven-plugin in generate-sources.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = application package
# Input : $2/aars/{main,test}/*.aar  (maven-dependency-plugin copy-dependencies, initialize phase)
# Output: $2/classes, $2/test-classes   <- classes.jar (+ libs/*.jar) of every main / test AAR
#         $2/generated-sources/r        <- R.java of the app + every library package whose R is used
#         $2/android/resources.ap_      <- resources compiled by Debian's aapt (API 29 framework)
#         $2/android/AndroidManifest.xml (placeholders filled)
#         $2/test-classes/com/android/tools/test_config.properties  <- read by Robolectric
# Env   : AAPT, FRAMEWORK_RES, EXTRA_R_PACKAGES (library R packages used only by app/test code)
set -eu
BASE=$1; OUT=$2; PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
W=$OUT/android
R_OUT=$OUT/generated-sources/r

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # unzip_to <absolute zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$W" "$R_OUT"
mkdir -p "$W/aar/main" "$W/aar/test" "$R_OUT" "$OUT/classes" "$OUT/test-classes"

# 1. explode AARs; their classes go on the compile/test classpath through target/(test-)classes
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$W/aar/$scope/$(basename "$aar" .aar)
    unzip_to "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$dest"; fi
    done
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# 2. stage the app's res; aapt 1 has no res/navigation type -> compile graphs as res/xml
cp -R "$BASE/src/main/res" "$W/res-app"
NAV_GRAPHS=""
if [ -d "$W/res-app/navigation" ]; then
  mkdir -p "$W/res-app/xml"
  for f in "$W/res-app/navigation"/*.xml; do
    n=$(basename "$f")
    if [ -e "$W/res-app/xml/$n" ]; then echo "res/navigation/$n clashes with res/xml/$n" >&2; exit 1; fi
    mv "$f" "$W/res-app/xml/$n"; NAV_GRAPHS="$NAV_GRAPHS ${n%.xml}"
  done
  rm -rf "$W/res-app/navigation"
  find "$W/res-app" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
fi

# 3. make aapt2-era XML digestible by aapt 1 (app first: left-most -S wins, like AGP's app > libs)
RES_DIRS="$W/res-app"
AAR_PKGS=""
for d in "$W"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then RES_DIRS="$RES_DIRS $d/res"; fi
  AAR_PKGS="$AAR_PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
# shellcheck disable=SC2086
{
  #  "@id/x" used before "@+id/x" (aapt 1 has no forward references)  -> "@+id/x"
  find $RES_DIRS -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  #  <id name="x"/>                                    -> <item type="id" name="x"/>
  #  <attr format=".." name="android:x"/> in styleables -> <attr name="android:x"/>
  find $RES_DIRS -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
}
S_ARGS=""; for r in $RES_DIRS; do S_ARGS="$S_ARGS -S $r"; done

# 4. manifest: fill what AGP's manifest merger would
sed "s/\${applicationId}/$PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$W/AndroidManifest.xml"
grep -q 'package="' "$W/AndroidManifest.xml" || sed -i "s/<manifest /<manifest package=\"$PKG\" /" "$W/AndroidManifest.xml"

# 5. R classes are needed for every AAR package that some AAR class references (pkg/R$xxx in the
#    bytecode; also catches cross-library refs of non-transitive-R libraries) + EXTRA_R_PACKAGES
USED_R=$(grep -r -a -o -h -E '[A-Za-z0-9_/]+/R\$[a-z]+' "$OUT/classes" "$OUT/test-classes" \
         | sed 's#/R\$[a-z]*$##' | tr / . | sort -u)
EXTRA_PKGS=""
for p in $AAR_PKGS ${EXTRA_R_PACKAGES:-}; do
  [ "$p" = "$PKG" ] && continue
  case ":$EXTRA_PKGS:" in *":$p:"*) continue ;; esac
  if echo "$USED_R" | grep -qx "$p" || case " ${EXTRA_R_PACKAGES:-} " in *" $p "*) true ;; *) false ;; esac; then
    EXTRA_PKGS="$EXTRA_PKGS:$p"
  fi
done

ASSET_ARGS=""
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS="-A $BASE/src/main/assets"

# 6. compile resources; R.java for the app package and (same ids) the library packages
# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
  -M "$W/AndroidManifest.xml" $S_ARGS $ASSET_ARGS \
  -I "$FRAMEWORK_RES" \
  -J "$R_OUT" --output-text-symbols "$W" \
  ${EXTRA_PKGS:+--extra-packages "${EXTRA_PKGS#:}"} \
  -F "$W/resources.ap_"

# 7. keep R.navigation.<graph> compiling (same ids as R.xml.<graph>)
if [ -n "$NAV_GRAPHS" ]; then
  RJ=$R_OUT/$(echo "$PKG" | tr . /)/R.java
  {
    echo "    public static final class navigation {"
    for g in $NAV_GRAPHS; do
      echo "        public static final int $g=$(awk -v n="$g" '$2=="xml" && $3==n {print $4}' "$W/R.txt");"
    done
    echo "    }"
    echo "}"
  } > "$W/R-navigation.java"
  sed -i '$d' "$RJ"          # drop the closing brace of class R ...
  cat "$W/R-navigation.java" >> "$RJ"   # ... and close it again after class navigation
fi

# 8. tell Robolectric (binary resources mode) where the manifest and the compiled resources are
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$W/AndroidManifest.xml
android_resource_apk=$W/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prepare: $(ls "$W/aar/main" | wc -l) main AARs, $(ls "$W/aar/test" | wc -l) test AARs," \
     "R for $PKG${EXTRA_PKGS}, resources.ap_ $(wc -c < "$W/resources.ap_") bytes"

#!/usr/bin/env bash
# Android part of the Maven build, run by maven-antrun-plugin (generate-sources) from the project root.
# maven-dependency-plugin has copied the AARs to target/aars (test-only ones to target/aars-test).
# This script unpacks them, puts their classes into target/classes (test-only: target/test-classes),
# makes their res/ readable by aapt 1, merges the manifests (manifest-merger, class path in
# MERGER_CLASSPATH), compiles the resources with aapt 1 against the API-29 framework, writes the
# app's R and each library's R (from its R.txt, with the app's final ids) to
# target/generated-sources/r, and tells Robolectric where the manifest and resources are.
set -euo pipefail

PKG=${ANDROID_PACKAGE:-com.melvelin.az}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=$(realpath -m "${BUILD_DIR:-target}")
X=$T/aars-unpacked
OUT=$T/android
GEN=$T/generated-sources/r
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java

for tool in aapt unzip perl; do
  command -v $tool >/dev/null || { echo "aars.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f $FRAMEWORK ] || { echo "aars.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f src/main/AndroidManifest.xml ] || { echo "aars.sh: src/main/AndroidManifest.xml missing" >&2; exit 1; }

rm -rf "$X" "$OUT" "$GEN"
mkdir -p "$X" "$OUT/lib-r" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# Unpack; earlier res dirs win on duplicates: material, then appcompat, then the rest by name.
libs=() manifests=() res=() assets=()
for aar in $(ls "$T"/aars/*.aar | sort | awk '/material/{print 0, $0; next} /appcompat/{print 1, $0; next} {print 2, $0}' | sort -s -k1,1n | cut -d' ' -f2-) \
           $(ls "$T"/aars-test/*.aar 2>/dev/null | sort); do
  n=$(basename "$aar" .aar)
  [ -d "$X/$n" ] && continue          # test copy of a main AAR
  unzip -q "$aar" -d "$X/$n"
  case $aar in */aars-test/*) dest=$T/test-classes ;; *) dest=$T/classes; libs+=("$n") ;; esac
  for jar in "$X/$n"/classes.jar "$X/$n"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue
  [ -f "$X/$n/AndroidManifest.xml" ] && manifests+=("$X/$n/AndroidManifest.xml")
  [ -d "$X/$n/assets" ] && assets+=(-A "$X/$n/assets")
  [ -d "$X/$n/res" ] && [ -n "$(ls -A "$X/$n/res")" ] && res+=(-S "$X/$n/res")
done

# aapt 1 does not take three AAPT2 forms found in these AARs.
find "$X" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;            # <id/> in values
  s{<attr format="[^"]*" (name="android:)}{<attr $1}g;                  # format on android: attrs
'
find "$X" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 \
  | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'               # @id/ before any @+id/

# Manifests: the app's (it declares uses-sdk: minSdk >= 16 for these AARs) with the libraries'.
"$JAVA" -cp "$MERGER_CLASSPATH" com.android.manifmerger.Merger \
  --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${manifests[*]}")" \
  --property PACKAGE="$PKG" --remove-tools-declarations \
  --out "$OUT/AndroidManifest.xml"

# Resources and assets into one apk; the app's R.java.
app=()
[ -d src/main/res ] && app+=(-S src/main/res)
[ -d src/main/assets ] && app+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${app[@]}" "${res[@]}" "${assets[@]}" \
  -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Each library's R: the names of its R.txt, with the app's final values.
for n in "${libs[@]}"; do
  [ -s "$X/$n/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$n/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && cat "$X/$n/R.txt" >> "$OUT/lib-r/$p"
done
for f in "$OUT"/lib-r/*; do
  [ -e "$f" ] || continue
  p=$(basename "$f")
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" '
    NR == FNR { app[$2 " " $3] = $0; next }
    { k = $2 " " $3 }
    (k in app) && !(k in seen) {
      seen[k] = 1; v = app[k]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in body) print "  public static final class " t " {\n" body[t] "  }"
      print "}"
    }' "$OUT/R.txt" "$f" > "$GEN/${p//.//}/R.java"
done

# Robolectric reads these from the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

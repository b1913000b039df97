#!/bin/bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
#   usage: tools/android-resources.sh <project dir> <maven local repository>
# 1. unpacks the AARs listed in target/aars/{main,test}.path into target/aars/{main,test}/<group>.<artifact>-<version>/,
#    rewrites their res/ for aapt v1 and unzips their classes into target/classes (main) or target/test-classes (test);
# 2. runs Debian's aapt: target/generated-sources/aapt/**/R.java and target/resources.ap_ (assets included);
# 3. writes each library's R class with the symbols of its R.txt and the app's final ids;
# 4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASE=$(cd "${1:?project dir}" && pwd)
REPO=${2:?local repository}
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-resources: aapt or $FRAMEWORK missing; install the Debian packages: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# paths of a build-classpath file, one a line (the file has no trailing newline)
paths() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

# <group>.<artifact>-<version> from the path of an artifact in the local repository
aar_name() {
  local p=$1 v a g
  v=$(basename "$(dirname "$p")"); a=$(basename "$(dirname "$(dirname "$p")")")
  g=$(dirname "$(dirname "$(dirname "$p")")"); g=${g#"$REPO"/}
  echo "${g//\//.}.$a-$v"
}

# --- 1. unpack the AARs (all again when their set has changed) -----------------------------------------
STATE=$( (paths "$T/aars/main.path"; echo --; paths "$T/aars/test.path") | md5sum | cut -d' ' -f1)
if [ "$(cat "$T/aars/.state" 2>/dev/null)" != "$STATE" ] || [ ! -f "$T/classes/.aar-classes" ]; then
  rm -rf "$T/classes" "$T/test-classes" "$T/aars/main" "$T/aars/test"
  for kind in main test; do
    classes="$T/classes"; [ $kind = test ] && classes="$T/test-classes"
    mkdir -p "$T/aars/$kind" "$classes"
    while read -r aar || [ -n "$aar" ]; do
      [ -n "$aar" ] || continue
      dir="$T/aars/$kind/$(aar_name "$aar")"
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -n "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
      done
      if [ -d "$dir/res" ]; then
        # aapt v1: <id name=".."/> is <item type="id" ..>; no format on android: attrs in a declare-styleable
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
          -e 's/<id name="\([^"]*\)"[[:space:]]*>[^<]*<\/id>/<item type="id" name="\1"\/>/g' \
          -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
        # aapt v1 rejects forward @id/ references
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      fi
    done < <(paths "$T/aars/$kind.path")
  done
  touch "$T/classes/.aar-classes"
  echo "$STATE" > "$T/aars/.state"
  rm -f "$T/resources.ap_"
fi

# --- 2. aapt ----------------------------------------------------------------------------------------------
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
INPUTS=("$MANIFEST")
[ -d "$BASE/src/main/res" ] && INPUTS+=("$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && INPUTS+=("$BASE/src/main/assets")
if [ ! -f "$T/resources.ap_" ] || [ -n "$(find "${INPUTS[@]}" -newer "$T/resources.ap_" | head -1)" ]; then
  CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK")
  [ -d "$BASE/src/main/res" ] && CMD+=(-S "$BASE/src/main/res")
  for dir in $(ls -d "$T"/aars/main/*/ | sort); do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && CMD+=(-S "${dir%/}/res")
  done
  [ -d "$BASE/src/main/assets" ] && CMD+=(-A "$BASE/src/main/assets")
  for dir in $(ls -d "$T"/aars/main/*/ | sort); do
    [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && CMD+=(-A "${dir%/}/assets")
  done
  rm -rf "$T/generated-sources/aapt" "$T/aapt"
  mkdir -p "$T/generated-sources/aapt" "$T/aapt"
  CMD+=(-J "$T/generated-sources/aapt" --output-text-symbols "$T/aapt" -F "$T/resources.ap_")
  printf '%q ' "${CMD[@]}" > "$T/aapt-command.txt"; echo >> "$T/aapt-command.txt"
  if ! "${CMD[@]}"; then rm -f "$T/resources.ap_"; exit 1; fi

  # --- 3. library R classes: the symbols of each library's R.txt, with the app's final values -------------
  declare -A LIBS=()
  for dir in "$T"/aars/main/*/; do
    [ -s "$dir/R.txt" ] || continue
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$lib" ] && [ "$lib" != "$PKG" ] && LIBS[$lib]="${LIBS[$lib]:-} $dir/R.txt"
  done
  for lib in "${!LIBS[@]}"; do
    out="$T/generated-sources/aapt/${lib//.//}/R.java"
    mkdir -p "$(dirname "$out")"
    # shellcheck disable=SC2086
    sort -u ${LIBS[$lib]} | awk -v pkg="$lib" '
      function val(line) { sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); return line }
      FNR == NR { app[$2 " " $3] = val($0); next }
      {
        key = $2 " " $3; if (key in done) next; done[key] = 1
        v = (key in app) ? app[key] : val($0)
        if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
        body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
      }
      END {
        print "/* Generated by tools/android-resources.sh from the library R.txt and the app R.txt. */"
        print "package " pkg ";\n\npublic final class R {"
        for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
        print "}"
      }' "$T/aapt/R.txt" - > "$out"
  done
fi

# --- 4. Robolectric's test config -------------------------------------------------------------------------
CFG="$T/generated-test-resources/aapt/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF

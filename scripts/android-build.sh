#!/bin/bash
# The Android step of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpacks the classes of every AAR on the classpath (main ones into classes/, test-only ones into
#     test-classes/), since javac and Robolectric read jars and folders, not AARs;
#  2. runs Debian's aapt over the app's res/ and every AAR's res/, making R for the app and for each
#     library package, and the packaged resource apk with the assets;
#  3. writes the file that points Robolectric at the manifest and that apk.
set -euo pipefail

BASE="$(cd "$(dirname "$0")/.." && pwd)"
OUT="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS="$OUT/aars"
mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"

read_classpath() {
    tr ':' '\n' < "$1" | grep '\.aar$' || true
}
COMPILE_AARS=$(read_classpath "$OUT/compile-classpath.txt")
TEST_AARS=$(read_classpath "$OUT/test-classpath.txt")

unpack() { # aar, classes folder
    local name dir
    name=$(basename "$1" .aar)
    dir="$AARS/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
}

RES_ARGS=()
PACKAGES=()
for aar in $COMPILE_AARS; do
    dir=$(unpack "$aar" "$OUT/classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $TEST_AARS; do
    case " $COMPILE_AARS " in *" $aar "*) continue ;; esac
    unpack "$aar" "$OUT/test-classes" > /dev/null
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -v '^com.vellatra.enterprise$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -A "$BASE/src/main/assets" \
    -I "$FRAMEWORK" \
    -J "$OUT/generated-sources/r" \
    --extra-packages "$EXTRA" \
    -F "$OUT/resources.apk"
# The project keeps its own Manifest.java (the permission it declares), so aapt's copy goes.
rm -f "$OUT/generated-sources/r/com/vellatra/enterprise/Manifest.java"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.apk
android_custom_package=com.vellatra.enterprise
EOF

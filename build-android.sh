#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that the dependency plugin copied, puts their
# classes on the class path, runs aapt to make R and the resource table, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/android

unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
            for jar in "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
            done
        fi
        echo "$dir"
    done
}

main_dirs=$(unpack $T/aars/main $T/classes)
unpack $T/aars/test $T/test-classes > /dev/null

# The androidx 1.0.0 AARs carry the same resources as support 28.0.0: leave out the res/ of those
# whose names all stand in the other AARs' R.txt, keep their R package.
res_args=(-S src/main/res)
packages=()
for dir in $main_dirs; do
    [ -s "$dir/R.txt" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] || continue
    case "$dir" in
        */androidx.*)
            others=$(for o in $main_dirs; do case "$o" in */androidx.*) ;; *) cat "$o/R.txt" 2>/dev/null || true ;; esac; done | awk '{print $2" "$3}' | sort -u)
            if [ -z "$(awk '{print $2" "$3}' "$dir/R.txt" | sort -u | comm -23 - <(echo "$others"))" ]; then
                continue
            fi ;;
    esac
    res_args+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/android/resources.ap_ "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_custom_package=com.pelralix.invoicehash
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
EOF

#!/usr/bin/env bash
# Puts the AAR dependencies on the class path and makes R:
# unzips each AAR that maven-dependency-plugin copied to target/aars/{main,test}, puts its
# classes.jar (and libs/*.jar) into target/classes (test-only AARs: target/test-classes),
# mends the two things Debian's aapt rejects in their resources, then runs aapt over
# src/main/res and every main AAR's res: R classes go to target/generated-sources/r and the
# resources apk to target/app.ap_ (Robolectric reads it through test_config.properties); the
# React Native shell's manifest gives target/shell.ap_.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

main_names=" $(cd "$target/aars/main" 2>/dev/null && ls *.aar 2>/dev/null | tr '\n' ' ') "
res_args=()
# the React Native tree's own packages read the app's resources through R classes of their own
packages=(com.ixsanex.actxarn com.reactlibrary)
for aar in "$target"/aars/test/*.aar "$target"/aars/main/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    scope=test
    case "$main_names" in *" $name.aar "*) scope=main ;; esac
    [ "$scope" = main ] && [ "$(dirname "$aar")" = "$target/aars/test" ] && continue
    dir=$work/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        # uCrop 2.2.0 (the only served version) is built on the support library: jetified to AndroidX
        case "$name" in ucrop-*) "$root/node_modules/jetifier/bin/jetifier-standalone" -i "$aar" -o "$dir.aar"; aar=$dir.aar ;; esac
        unzip -qo "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt: no format on a redefined android: attr, and <item type="id"> for <id>
            find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
                -e 's#<attr( format="[^"]*")? name="(android:[A-Za-z_]+)"( format="[^"]*")?[[:space:]]*/>#<attr name="\2"/>#g' \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        fi
        touch "$dir/.done"
    fi
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" = main ]; then
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

# React Native packages from npm (node_modules/*/android, sources built from pom.xml) whose Java
# reads resources of its own (e.g. react-native-splash-screen): their res and R package likewise.
# A layout alias there (<item type="layout" name="x">@layout/x</item>) stands for the app's own
# layout file x, which Gradle lets override it but aapt does not: dropped in the copy.
for lib in "$root"/node_modules/*/android/src/main; do
    [ -d "$lib/res" ] || continue
    copy=$work/npm-$(basename "${lib%/android/src/main}")
    rm -rf "$copy" && mkdir -p "$copy" && cp -r "$lib/res" "$copy/"
    find "$copy/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -z -E \
        's#<item type="layout" name="([^"]*)">[[:space:]]*@layout/\1[[:space:]]*</item>##g'
    res_args+=(-S "$copy/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]:-}")
args=(package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework"
      -S "$root/src/main/res" "${res_args[@]}" -J "$target/generated-sources/r" -F "$target/app.ap_")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
aapt "${args[@]}"

# the React Native shell, an app of its own (src/shell/AndroidManifest.xml) on the same resources:
# its resources apk target/shell.ap_ (R ids as above, from the same resources)
shell=(package -f --auto-add-overlay -M "$root/src/shell/AndroidManifest.xml" -I "$framework"
       -S "$root/src/main/res" "${res_args[@]}" -F "$target/shell.ap_")
[ -d "$root/src/main/assets" ] && shell+=(-A "$root/src/main/assets")
aapt "${shell[@]}"

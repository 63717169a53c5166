#!/usr/bin/env bash
# The Android part of the Maven build, run by maven-antrun-plugin from the project root.
#   resources: unpacks each AAR (classes.jar into target/classes, res/ into aapt) and has Debian's
#              aapt build com.ixsatro.rectools.R, the AARs' own R classes and target/resources.ap_.
#   native:    compiles each stubs/native/*.c into target/native/lib<name>.so.
set -euo pipefail
T=target

resources() {
    local aars=() packages=() res=()
    mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r"
    for aar in "$T"/aar/*.aar; do
        local dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
            [ -f "$dir/classes.jar" ] && (cd "$T/classes" && jar xf "$OLDPWD/$dir/classes.jar")
            touch "$dir"
        fi
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        # Only AARs with resource symbols have an R class that their code refers to.
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    rm -rf "$T/classes/META-INF"
    aapt package -f -m --auto-add-overlay \
        -M src/main/AndroidManifest.xml \
        -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$T/generated-sources/r" \
        -F "$T/resources.ap_"
}

native() {
    local java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
    mkdir -p "$T/native"
    for c in stubs/native/*.c; do
        [ -e "$c" ] || continue
        gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
            -o "$T/native/lib$(basename "$c" .c).so" "$c" -lpthread
    done
}

"$1"

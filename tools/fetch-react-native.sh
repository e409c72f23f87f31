#!/usr/bin/env bash
# React Native's Android library ships inside the npm package react-native (a file-based Maven
# repository under android/), as in any React Native project: this puts the npm packages that
# package.json names under node_modules/ without their JavaScript dependencies (npm pack + tar),
# before Maven resolves its dependencies. Run once before mvn (the README's command does).
set -euo pipefail
cd "$(dirname "$0")/.."
for spec in $(python3 -c 'import json; d=json.load(open("package.json"))["dependencies"]; print(" ".join(k+"@"+v for k,v in d.items()))'); do
    name=${spec%@*}
    dir=node_modules/$name
    [ -f "$dir/package.json" ] && continue
    tmp=$(mktemp -d)
    (cd "$tmp" && npm pack --silent "$spec" >/dev/null)
    mkdir -p "$dir"
    tar xzf "$tmp"/*.tgz -C "$dir" --strip-components=1
    rm -rf "$tmp"
done
# as React Native 0.60+ projects do after npm install: jetifier rewrites the android.support
# references in the packages' Android sources to AndroidX (react-native-firebase 5 still has them)
node node_modules/jetifier/bin/jetify

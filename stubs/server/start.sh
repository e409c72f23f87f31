#!/usr/bin/env bash
# Backend stand-in (stubs/server): builds it and starts it on its own, in the foreground.
#   stubs/server/start.sh [--port 443] [--data state.json]
# Writes its certificate and classes under target/standin (STANDIN_OUT to change). Port 443 needs
# root or CAP_NET_BIND_SERVICE. Stop it with Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=${STANDIN_OUT:-target/standin}
bash stubs/server/make-cert.sh "$out" stubs/server/hosts >/dev/null
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test \
    -DincludeArtifactIds=gson,junit,hamcrest-core -Dmdep.outputFile="$out/classpath.txt"
cp=$(cat "$out/classpath.txt")
mkdir -p "$out/classes"
javac -nowarn -d "$out/classes" -cp "$cp" $(find stubs/server -name '*.java')
exec java -Dstandin.keystore="$out/server.p12" -Dstandin.hosts=stubs/server/hosts \
    -cp "$out/classes:$cp" ixsanex.standin.StandIn "$@"

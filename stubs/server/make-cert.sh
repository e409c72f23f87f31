#!/usr/bin/env bash
# Backend stand-in (stubs/server): makes its TLS key and a trust store holding its certificate.
#   make-cert.sh <out dir> <hosts file> [keytool]
# The self-signed certificate names every host of the hosts file (subject alternative names), so
# the app's clients accept it for each placeholder host once the JVM trusts <out>/truststore.p12.
# Kept when it already names exactly those hosts; made again when the hosts file changes.
# Also writes <out>/hosts, the hosts file the test JVM reads: the same names on a loopback address
# of this build directory's own (127.a.b.c), so that test JVMs of different build directories on
# one machine each reach their own stand-in on port 443.
set -euo pipefail
out=$1
hosts=$2
keytool=${3:-keytool}
pass=standin

mkdir -p "$out"
sum=$(cd "$out" && pwd | cksum | cut -d' ' -f1)
address="127.$((sum % 250 + 2)).$((sum / 250 % 256)).$((sum / 64000 % 250 + 2))"
awk -v a="$address" '/^# service:/ {s = 1} s && /^[0-9]/ {$1 = a} {print}' "$hosts" > "$out/hosts.tmp"
mv "$out/hosts.tmp" "$out/hosts"
san=$(awk '{sub(/#.*/, "")} NF >= 2 {for (i = 2; i <= NF; i++) print "dns:" $i}' "$hosts" | sort -u | paste -sd, -)
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && [ "$(cat "$out/names" 2>/dev/null)" = "$san" ]; then
    exit 0
fi
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer" "$out/names"
"$keytool" -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=Ixsanex backend stand-in" -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
"$keytool" -exportcert -rfc -alias standin -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" \
    -file "$out/server.cer"
"$keytool" -importcert -noprompt -alias standin -file "$out/server.cer" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass"
echo "$san" > "$out/names"

#!/usr/bin/env bash
# Counts the compile errors of `mvn -Pall compile` (every file, no exclude list) per part of the
# app (by folder, as part() below sorts them). Usage: tools/errors-by-part.sh [saved mvn log]
set -uo pipefail
cd "$(dirname "$0")/.."
log=${1:-}
if [ -z "$log" ]; then
    log=$(mktemp)
    mvn -B -Pall compile > "$log" 2>&1
fi
grep -oE '^\[ERROR\] (file://)?/[^:]+\.(java|kt)' "$log" | sed -E 's#^\[ERROR\] (file://)?##' \
    | sed "s#^$(pwd)/##" | awk '
function part(f) {
    if (f ~ /^stubs\//) return "stubs"
    sub(/^src\/main\/java\//, "", f)
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/home\/(HomeMember|BaseTrackerSync)/) return "member home and dashboards"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/home\/HomeGuest/) return "login and sign-up"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(home|Ixsanex)/) return "build and start"
    if (f ~ /^ixsanex\/app\/base\/(model|dao|server)\// || f ~ /^com\/ixsanex\/ixsanex\/(IxsanexCache|util|model|config|listener|server|animation|adapter|widget)/) {
        if (f ~ /util\/NotificationService/) return "notifications"
        return "base layer"
    }
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(login|signup)\//) return "login and sign-up"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(dashboard|general)\//) return "member home and dashboards"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(history|weight|bgm|vo2max|alldayhr|IntensityMins|workout|hls)\// || f ~ /^sg\/drasanor\//) return "history and charts"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(pairing|device)\// || f ~ /^ixsanex\/app\/base\/Bluetooth\//) return "devices"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/(account|support|tutorial)\// || f ~ /^velnotra\//) return "account and wallet"
    if (f ~ /^com\/ixsanex\/ixsanex\/view\/challenges\//) return "challenges"
    if (f ~ /^com\/ixsanex\/ixsanex\/messaging\// || f ~ /^com\/ixsanex\/actxarn\/ReceiveNotification\//) return "notifications"
    if (f ~ /^com\/(ixsanex\/actxarn|reactlibrary|prirelix)\//) return "React Native"
    return "other"
}
{ n[part($0)]++; files[part($0) SUBSEP $0] = 1; total++ }
END {
    for (k in files) { split(k, a, SUBSEP); nf[a[1]]++ }
    for (p in n) printf "%-28s %7d %6d\n", p, n[p], nf[p]
    printf "%-28s %7d\n", "total", total
}' | sort | { printf "%-28s %7s %6s\n" part errors files; cat; }

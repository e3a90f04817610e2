#!/usr/bin/env bash
# Compiles every file (profile "all", going on past errors) and prints the errors per file, most first.
# Usage: bash scripts/errors.sh [build dir] [grep pattern for the files to list]
set -u
cd "$(dirname "$0")/.."
dir=${1:-target-all}
log="$dir.log"
mvn -q -B -o -Pall compile -Dbuild.dir="$PWD/$dir" > "$log" 2>&1 || mvn -q -B -Pall compile -Dbuild.dir="$PWD/$dir" > "$log" 2>&1
sed 's/\x1b\[[0-9;]*m//g' "$log" | grep -E '^\[ERROR\] /' | sed -E "s#^\[ERROR\] $PWD/##; s#:\[.*##" | grep -E "${2:-.}" | sort | uniq -c | sort -rn
echo "total: $(sed 's/\x1b\[[0-9;]*m//g' "$log" | grep -cE '^\[ERROR\] /') errors (full messages in $log)"

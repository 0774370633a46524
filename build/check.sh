#!/usr/bin/env bash
# Compiles every main source (src/main/java, stubs/lib, R) into a private folder and prints javac's errors.
# Usage: bash build/check.sh [grep-filter]   (does not touch target/classes; safe to run alongside others)
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs/lib target/generated-sources/r -name '*.java' > $out/files
javac -nowarn -Xmaxerrs 5000 -encoding UTF-8 --release 17 -proc:none -d $out/classes -cp "target/classes:$(cat target/cp.txt)" @$out/files > $out/log 2>&1
if [ -n "$1" ]; then grep -A3 "$1" $out/log | grep -v "^Note:"; else grep -v "^Note:" $out/log; fi
echo "total: $(grep -c ': error:' $out/log) errors"
rm -rf $out

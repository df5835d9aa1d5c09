#!/bin/bash
# Compiles every first-commit source, the build's excludes ignored, with the build's class path,
# and lists the remaining javac errors per file (full text in <dir>/errors.txt; dir: $1 or
# target/all-sources).
set -e
cd "$(dirname "$0")/.."
O=${1:-target/all-sources}
mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt
rm -rf $O && mkdir -p $O/classes
find src/main/java stubs/java target/generated-sources/r -name '*.java' > $O/sources.txt
flock -s target/.android.lock javac -d $O/classes -cp "target/classes:$(cat target/cp.txt)" -sourcepath target/empty-sourcepath \
  -Xmaxerrs 100000 -nowarn -encoding UTF-8 @$O/sources.txt 2> $O/errors.txt || true
grep -oE '^[^ :]+\.java:[0-9]+: error' $O/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn
echo "$(grep -c ': error' $O/errors.txt) errors in $(grep -oE '^[^ :]+\.java:[0-9]+: error' $O/errors.txt | cut -d: -f1 | sort -u | wc -l) files"

#!/bin/sh
# Builds the geometry engine stand-in into $1: libcoregeom.so, and the empty libc++_shared.so
# that EuclideaApplication loads before it. Needs gcc and $JAVA_HOME (a JDK).
set -e
out=${1:?usage: build.sh OUTPUT_DIR}
dir=$(dirname "$0")
mkdir -p "$out"
gcc -O2 -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" "$dir/coregeom.c" -o "$out/libcoregeom.so"
echo '' | gcc -shared -fPIC -x c - -o "$out/libc++_shared.so"

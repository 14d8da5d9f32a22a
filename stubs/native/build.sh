#!/bin/bash
# Builds the stand-ins for the VPN's native libraries (teldarex-lib, lormeVo-lib) with this
# machine's gcc and the running JDK's jni.h, into $1/native (on java.library.path in tests).
set -e
out="$1/native"; jdk="$2"
mkdir -p "$out"
cd "$(dirname "$0")"
for pair in teldarex:teldarex-lib lormevo:lormeVo-lib; do
  gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/lib${pair#*:}.so" "${pair%%:*}.c" -lpthread
done

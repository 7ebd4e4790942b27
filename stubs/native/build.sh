#!/bin/sh
# Builds the stand-in "Encrypt" JNI library (encrypt.c) into the folder given as $1.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$1/libEncrypt.so" "$here/encrypt.c"

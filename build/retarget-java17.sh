#!/bin/sh
# Rewrites a jar's classes to class-file version 61 (Java 17), the JVM the tests run on. Only for
# served jars built for a newer Java whose classes use nothing newer (flipview 1.2.0: Java 21).
# Usage: retarget-java17.sh JAR
set -e
jar=$(readlink -f "$1")
dir=$(mktemp -d)
(cd "$dir" && unzip -q "$jar")
find "$dir" -name '*.class' | while read -r f; do
  printf '\000\075' | dd of="$f" bs=1 seek=6 conv=notrunc 2>/dev/null
done
rm "$jar"
(cd "$dir" && jar cf "$jar" .)
rm -rf "$dir"

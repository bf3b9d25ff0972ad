#!/usr/bin/env bash
# Starts Formula Firestorm in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
[ -f target/FormulaFirestorm.jar ] || mvn -q package -DskipTests
exec java -cp "target/FormulaFirestorm-stubs.jar:target/FormulaFirestorm.jar:$(cat target/classpath.txt)" \
    org.microemu.app.Main --usesystemclassloader FormulaFirestorm "$@"

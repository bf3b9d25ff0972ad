#!/usr/bin/env bash
# Starts Formula Firestorm in MicroEmulator's window, with the score server stand-in on a
# loopback port (SCORE_PORT, 8089 by default) that the game's HTTP requests go to.
set -e
cd "$(dirname "$0")"
[ -f target/FormulaFirestorm.jar ] || mvn -q package -DskipTests
port=${SCORE_PORT:-8089}
java -cp target/FormulaFirestorm-stubs.jar standin.ScoreServer "$port" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -Dsupports.video.capture=true -Dvideo.snapshot.encodings="encoding=png" \
    -cp "target/FormulaFirestorm-stubs.jar:target/FormulaFirestorm.jar:$(cat target/classpath.txt)" \
    org.microemu.app.Main --usesystemclassloader FormulaFirestorm "$@"

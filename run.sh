#!/usr/bin/env bash
# Starts Formula Firestorm in MicroEmulator's window, with the score server stand-in on a
# loopback port (SCORE_PORT, 8089 by default) that the game's HTTP requests go to, and
# BlueCove's emulated Bluetooth air on another (BT_PORT, 8090 by default).
# "./run.sh join" starts a second window on the air and server of the first.
set -e
cd "$(dirname "$0")"
[ -f target/FormulaFirestorm.jar ] || mvn -q package -DskipTests
port=${SCORE_PORT:-8089}
air=${BT_PORT:-8090}
if [ "${1:-}" = join ]; then
    shift
else
    java -cp target/FormulaFirestorm-stubs.jar standin.ScoreServer "$port" &
    server=$!
    java -cp "$(cat target/classpath.txt)" com.intel.bluetooth.emu.EmuServer --port "$air" &
    emulator=$!
    trap 'kill $server $emulator' EXIT
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -Dsupports.video.capture=true -Dvideo.snapshot.encodings="encoding=png" \
    -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort="$air" \
    -cp "target/FormulaFirestorm-stubs.jar:target/FormulaFirestorm.jar:$(cat target/classpath.txt)" \
    org.microemu.app.Main --usesystemclassloader FormulaFirestorm "$@"

#!/usr/bin/env bash
# Builds, starts the stand-in server (stubs/server) on 127.0.0.1:8765 and the program in MicroEmulator's window.
# "bash start.sh --headless" runs it without a window. The server stops when the emulator does.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp target/classes server.Main 8765 stubs/server/data.txt &
server=$!
trap 'kill $server 2>/dev/null' EXIT
main=org.microemu.app.Main; opts=
if [ "${1:-}" = --headless ]; then main=org.microemu.app.Headless; opts=-Djava.awt.headless=true; fi
java $opts -Dsun.reflect.inflationThreshold=2147483647 -cp "target/classes:$(cat target/cp.txt)" \
	$main --appclassloader system --impl org.microemu.cldc.file.FileSystem --propertiesjad src/main/jad/client.jad unnamed.ClientMidlet

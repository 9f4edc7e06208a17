#!/usr/bin/env bash
# Builds if needed, starts the content stand-in, then opens the MIDlet in MicroEmulator's phone
# window. Settings: PORT (the content stand-in's port, default 8089), CONTENT_VERSION (the
# version the stand-in offers, default 3: the app's own, so no update is offered).
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
if [ ! -f target/wks-1.0.jar ] || [ ! -f target/classpath.txt ]; then
  mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
CP="target/wks-1.0-stubs.jar:target/wks-1.0.jar:$(cat target/classpath.txt)"
java -Djava.awt.headless=true -Dcontent.version="${CONTENT_VERSION:-3}" -cp "$CP" stubs.ContentServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
  org.microemu.app.Main com.veltenia.wks.MIDlet

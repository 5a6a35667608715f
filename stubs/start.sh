#!/bin/bash
# The start: builds the app, then stubs/start/launcher/Phone brings up the chat server stand-in and
# launches the app under Robolectric as the phone would, prints the screen and saves a screenshot.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
    -cp "target/test-classes:target/classes:target/aar/monitor.jar:$(cat target/cp.txt)" launcher.Phone

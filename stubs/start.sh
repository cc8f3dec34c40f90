#!/usr/bin/env bash
# Builds the plug-in and starts the stand-in proxy (stubs/proxy/StandInProxy.java) with it.
set -e
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath
install -D target/Report.jar target/proxy/plugins/Report.jar
cd target/proxy
exec java -cp "../test-classes:$(cat ../classpath)" proxy.StandInProxy "$@"

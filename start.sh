#!/usr/bin/env bash
# Builds and starts the server with its stand-ins: the outside-world proxy (Google, Apple, the
# maker's cloud, APNs), the geocoding and SMTP stand-ins, and the Windows program scripts on PATH.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT=${SERVER_PORT:-8080}
WORLD_PORT=${WORLD_PORT:-3128}
export PATH="$PWD/stubs/bin:$PATH" SystemRoot="$PWD/stubs/bin/SystemRoot"
export COMPUTERNAME="${COMPUTERNAME:-$(hostname)}" USERNAME="${USERNAME:-$(id -un)}" USERDOMAIN="${USERDOMAIN:-WORKGROUP}"
mkdir -p target/world target/mail target/db
java -cp "$CP" -Dworld.port="$WORLD_PORT" -Dworld.dir=target/world standin.world.OutsideWorld > target/world.log 2>&1 &
java -cp "$CP" -Dstandin.geocode.port=8090 -Dstandin.smtp.port=2525 -Dstandin.smtp.dir=target/mail standin.local.LocalStandIns > target/local.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
for i in $(seq 50); do [ -f target/world/world-ca.p12 ] && break; sleep 0.2; done
java -cp "$CP" -Dserver.home=home -Dserver.port="$PORT" \
  -Djavax.net.ssl.trustStore=target/world/world-ca.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dhttps.proxyHost=localhost -Dhttps.proxyPort="$WORLD_PORT" -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$WORLD_PORT" \
  -Dhttp.nonProxyHosts="localhost|127.*" \
  com.me.mdm.server.start.MDMServerStart

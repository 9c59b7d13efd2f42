#!/usr/bin/env bash
# Opens jshell on the server's class path, settings, database and stand-ins (run ./start.sh first),
# for the jobs that nothing in this code triggers: they are public calls on the running program.
cd "$(dirname "$0")"
WORLD_PORT=${WORLD_PORT:-3128}
export PATH="$PWD/stubs/bin:$PATH" SystemRoot="$PWD/stubs/bin/SystemRoot"
export COMPUTERNAME="${COMPUTERNAME:-$(hostname)}" USERNAME="${USERNAME:-$(id -un)}" USERDOMAIN="${USERDOMAIN:-WORKGROUP}"
printf '%s\n' 'com.adventnet.persistence.PersistenceInitializer.initializeRelationalAPI("home/conf");' > target/try-start.jsh
exec jshell --class-path "target/classes:$(cat target/classpath.txt)" --startup DEFAULT --startup target/try-start.jsh \
  -R-Dserver.home=home -R-Djavax.net.ssl.trustStore=target/world/world-ca.p12 -R-Djavax.net.ssl.trustStorePassword=changeit \
  -R-Dhttps.proxyHost=localhost -R-Dhttps.proxyPort="$WORLD_PORT" -R-Dhttp.proxyHost=localhost -R-Dhttp.proxyPort="$WORLD_PORT" \
  -R-Dhttp.nonProxyHosts="localhost|127.*" "$@"

#!/bin/sh
# Starts the PelvibexMQ server: fmq.sh [-profilesDir <dir>] [-profile <path>] [-dbPath <dir>] [-configPath <dir>] [-saveConfigs <boolean>]
# PELVIBEX_HOME defaults to the folder above fmq/; PELVIBEX_BUILD to the Maven target folder beside it;
# PELVIBEX_MAIN (set by server.sh, fes.sh, fps.sh) to pelvibex.jms.boot.FmqContainer.
BIN=$(cd "$(dirname "$0")" && pwd)
PELVIBEX_HOME=${PELVIBEX_HOME:-$(cd "$BIN/../.." && pwd)}
PELVIBEX_BUILD=${PELVIBEX_BUILD:-$(cd "$PELVIBEX_HOME/.." && pwd)/target}
cd "$BIN" || exit 1
exec java $JAVA_OPTS -Xbootclasspath/a:"$PELVIBEX_BUILD/acl/java-security-acl.jar" \
    --add-exports java.base/sun.security.action=ALL-UNNAMED -Dcom.sun.jndi.ldap.object.trustSerialData=true \
    -Djava.library.path="$PELVIBEX_BUILD/native" --add-opens java.base/java.net=ALL-UNNAMED \
    --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    -cp "$PELVIBEX_HOME/licenses:$PELVIBEX_BUILD/classes:$PELVIBEX_BUILD/lib/*" -DPELVIBEX_HOME="$PELVIBEX_HOME" \
    ${PELVIBEX_MAIN:-pelvibex.jms.boot.FmqContainer} "$@"

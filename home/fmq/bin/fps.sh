#!/bin/sh
# Starts the FPS server, profile FPS: fps.sh [fmq.sh options]
# ESB_USER_DIR defaults to PELVIBEX_HOME/esbuser.
BIN=$(cd "$(dirname "$0")" && pwd)
PELVIBEX_HOME=${PELVIBEX_HOME:-$(cd "$BIN/../.." && pwd)}
JAVA_OPTS="$JAVA_OPTS -DESB_USER_DIR=${ESB_USER_DIR:-$PELVIBEX_HOME/esbuser}"
PELVIBEX_MAIN=pelvibex.fps.boot.FpsContainer
export PELVIBEX_HOME JAVA_OPTS PELVIBEX_MAIN
exec sh "$BIN/fmq.sh" "$@"

#!/bin/bash
# Stops the local Parse back end started by start.sh (by the pid it wrote).
set -u
cd "$(dirname "$0")"
PIDFILE="${SERVER_PID:-$PWD/server.pid}"
[ -f "$PIDFILE" ] || { echo "no $PIDFILE: not started by start.sh"; exit 0; }
PID="$(cat "$PIDFILE")"
if kill "$PID" 2>/dev/null; then
    for i in $(seq 1 20); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.5
    done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
fi
rm -f "$PIDFILE"

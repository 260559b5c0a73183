#!/bin/bash
# Starts the local Parse back end (index.js) for the Dordatix app on http://localhost:1337/parse/, with its
# PostgreSQL 15 + PostGIS database. Run as root on Debian (apt-get install postgresql postgresql-15-postgis-3; Node.js 20 and npm).
# Idempotent: if a server already answers on the port, it does nothing.
set -euo pipefail
cd "$(dirname "$0")"

PORT="${PORT:-1337}"
HEALTH="http://localhost:$PORT/parse/health"
LOG="${SERVER_LOG:-$PWD/server.log}"
PIDFILE="${SERVER_PID:-$PWD/server.pid}"

if curl -fs "$HEALTH" >/dev/null 2>&1; then
    echo "parse-server already answers on $HEALTH"
    exit 0
fi

# PostgreSQL 15 cluster
if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main"' | grep -q .; then
    pg_createcluster 15 main
fi
if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main" && $4 == "online"' | grep -q .; then
    pg_ctlcluster 15 main start
fi
pg() {
    runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"
}
for i in $(seq 1 30); do
    pg -c 'SELECT 1' >/dev/null 2>&1 && break
    sleep 1
done

# role, database and PostGIS
if [ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'dordatix'")" != "1" ]; then
    pg -c "CREATE ROLE dordatix LOGIN PASSWORD 'dordatix'"
fi
# FRESH_DB=1 starts from an empty back end (CI does, as the database outlives a run on the same machine).
if [ -n "${FRESH_DB:-}" ]; then
    pg -c "DROP DATABASE IF EXISTS dordatix"
fi
if [ "$(pg -c "SELECT 1 FROM pg_database WHERE datname = 'dordatix'")" != "1" ]; then
    pg -c "CREATE DATABASE dordatix OWNER dordatix"
fi
pg -d dordatix -c "CREATE EXTENSION IF NOT EXISTS postgis"

if [ ! -d node_modules ]; then
    npm ci --no-audit --no-fund
fi

nohup node index.js >"$LOG" 2>&1 &
echo $! >"$PIDFILE"

for i in $(seq 1 60); do
    if curl -fs "$HEALTH" >/dev/null 2>&1; then
        echo "parse-server up on http://localhost:$PORT/parse (pid $(cat "$PIDFILE"), log $LOG)"
        exit 0
    fi
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "parse-server did not come up on $HEALTH; log tail:" >&2
tail -n 40 "$LOG" >&2
exit 1

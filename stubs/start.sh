#!/usr/bin/env bash
# Starts the stand-in for the app's web API (stubs/ApiStub.java) on https://127.0.0.1:443 unless it
# already runs there with this build's key store. Safe to run again.
#
# Usage: stubs/start.sh [build dir]          (default: target/ beside stubs/)
# Makes with keytool, in <build dir>/stub/: keystore.p12 (the server's self-signed key for the four
# host names and localhost) and truststore.p12 (its certificate), both with password changeit.
# The app's JVM then runs with: -Djdk.net.hosts.file=stubs/hosts
#   -Djavax.net.ssl.trustStore=<build dir>/stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail

stubs=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
mkdir -p "${1:-$stubs/../target}/stub"
dir=$(cd "${1:-$stubs/../target}/stub" && pwd)
keystore=$dir/keystore.p12
truststore=$dir/truststore.p12
pidfile=$dir/server.pid
log=$dir/server.log
pass=changeit
bin=${JAVA_HOME:+$JAVA_HOME/bin/}

# The server's key: one self-signed RSA certificate that names every host the app calls.
if [ ! -s "$keystore" ]; then
    rm -f "$truststore"
    "${bin}keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.example, O=Web API stand-in" \
        -ext "SAN=dns:api.example,dns:www.qa-portal.example,dns:www.knowledge-desk.example,dns:www.qa-service.example,dns:localhost,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$keystore" -storepass $pass -keypass $pass 2>/dev/null
fi
cert=$("${bin}keytool" -exportcert -rfc -alias stub -keystore "$keystore" -storepass $pass)

# The trust store for the app's JVM, made again whenever the key store is newer.
if [ ! -s "$truststore" ] || [ "$keystore" -nt "$truststore" ]; then
    rm -f "$truststore"
    printf '%s\n' "$cert" > "$dir/stub.pem"
    "${bin}keytool" -importcert -noprompt -alias stub -file "$dir/stub.pem" \
        -storetype PKCS12 -keystore "$truststore" -storepass $pass >/dev/null 2>&1
fi

listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }

# A running server is replaced when it serves another certificate (another key store or checkout),
# or when it is this build's server and the code or data in stubs/ changed since it started.
if listening; then
    served=$("${bin}keytool" -printcert -rfc -sslserver 127.0.0.1:443 2>/dev/null | sed -n '/BEGIN/,/END/p' | sed '/END/q' || true)
    reason=
    if [ "$served" != "$cert" ]; then
        reason="it serves another certificate"
    elif [ -f "$pidfile" ] && [ -n "$(find "$stubs" -type f -newer "$pidfile" | head -1)" ]; then
        reason="stubs/ changed since it started"
    fi
    if [ -n "$reason" ]; then
        pid=$(ss -ltnpH 'sport = :443' 2>/dev/null | grep -o 'pid=[0-9]*' | head -1 | cut -d= -f2 || true)
        pid=${pid:-$(cat "$pidfile" 2>/dev/null || true)}
        if [ -z "$pid" ] || ! tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q ApiStub; then
            echo "start.sh: port 443 is in use by another program (pid ${pid:-unknown}) and $reason" >&2
            exit 1
        fi
        echo "start.sh: stopping the stand-in (pid $pid): $reason"
        kill "$pid"
        for _ in $(seq 50); do listening || break; sleep 0.2; done
    fi
fi

if ! listening; then
    # Detached: its own session, no inherited standard streams, so a calling build does not wait.
    nohup setsid "${bin}java" "$stubs/ApiStub.java" "$keystore" $pass "$stubs/data" "$dir/questions.txt" \
        </dev/null >"$log" 2>&1 &
    pid=$!
    echo "$pid" > "$pidfile"
    for _ in $(seq 60); do
        listening && break
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.5
    done
    if ! listening; then
        echo "start.sh: the stand-in did not start; end of $log:" >&2
        tail -n 20 "$log" >&2
        exit 1
    fi
    echo "start.sh: stand-in started (pid $pid), https://127.0.0.1:443, log $log"
else
    echo "start.sh: stand-in already running on https://127.0.0.1:443"
fi

#!/usr/bin/env bash
# Starts the update server stand-in (stubs/UpdateServer.java) on port 443 of this machine, serving
# target/stub/www (filled from stubs/update), with a self-signed certificate for the update host
# that the tests' JVM trusts (pom.xml's surefire argLine: target/stub/truststore.p12, stubs/hosts).
#   stubs/update-server.sh            serve until stopped
#   stubs/update-server.sh CMD ARGS   serve while CMD runs, then stop; exits with CMD's status
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stub
mkdir -p "$dir/www"
cp stubs/update/* "$dir/www/"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/server.p12" "$dir/server.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=updates.example \
    -ext SAN=dns:updates.example -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$dir/server.crt" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
fi
serve=(java stubs/UpdateServer.java "$dir/www" 443 "$dir/server.p12" changeit)
[ $# -eq 0 ] && exec "${serve[@]}"
"${serve[@]}" & pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
"$@"

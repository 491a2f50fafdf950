# Sourced by .ci/run: starts a private slapd on 127.0.0.1 and a free high port with the
# seed entries of seed.ldif, exports PELVIBEX_TEST_LDAP_URL and stops it by pid on exit.
if ! command -v slapd >/dev/null || ! command -v ldapadd >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq slapd ldap-utils >/dev/null
fi
LDAP_DIR=$(mktemp -d)
LDAP_PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
mkdir "$LDAP_DIR/db"
cat > "$LDAP_DIR/slapd.conf" <<CONF
include /etc/ldap/schema/core.schema
include /etc/ldap/schema/cosine.schema
include /etc/ldap/schema/inetorgperson.schema
include /etc/ldap/schema/java.schema
pidfile $LDAP_DIR/slapd.pid
modulepath /usr/lib/ldap
moduleload back_mdb
database mdb
maxsize 10485760
suffix "dc=pelvibex,dc=test"
rootdn "cn=admin,dc=pelvibex,dc=test"
rootpw secret
directory $LDAP_DIR/db
CONF
stop_slapd() {
    if [ -s "$LDAP_DIR/slapd.pid" ]; then kill "$(cat "$LDAP_DIR/slapd.pid")" 2>/dev/null || true; sleep 0.5; fi
    rm -rf "$LDAP_DIR"
}
trap stop_slapd EXIT
slapd -h "ldap://127.0.0.1:$LDAP_PORT/" -f "$LDAP_DIR/slapd.conf"
for i in $(seq 50); do
    ldapsearch -x -H "ldap://127.0.0.1:$LDAP_PORT" -b "" -s base >/dev/null 2>&1 && break
    sleep 0.1
done
ldapadd -x -H "ldap://127.0.0.1:$LDAP_PORT" -D "cn=admin,dc=pelvibex,dc=test" -w secret -f .ci/seed.ldif >/dev/null
export PELVIBEX_TEST_LDAP_URL="ldap://127.0.0.1:$LDAP_PORT"

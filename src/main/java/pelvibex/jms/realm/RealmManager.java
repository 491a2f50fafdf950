package pelvibex.jms.realm;

/**
 * The security realm of the server: its users and groups (a
 * <code>PrincipalManager</code>) and its access control lists (an
 * <code>AclManager</code>).
 */
public interface RealmManager {
}

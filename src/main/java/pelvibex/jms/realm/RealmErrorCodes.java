package pelvibex.jms.realm;

/**
 * <code>RealmErrorCodes</code> Interface
 * <p>
 * Implemented by the realm classes; the error codes they give PelvibexException are string literals.
 */

public interface RealmErrorCodes {
}

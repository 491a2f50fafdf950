/*
 * Marker subtype of CommonExceptional; it adds no methods beyond getErrorCode.
 */
package pelvibex.common;

public interface UserExceptional extends CommonExceptional {
}

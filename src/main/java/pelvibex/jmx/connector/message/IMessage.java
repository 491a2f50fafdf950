/*
 * Marker type for every message; extending Serializable lets implementations be written as
 * objects.
 */
package pelvibex.jmx.connector.message;

import java.io.Serializable;

public interface IMessage extends Serializable {
}

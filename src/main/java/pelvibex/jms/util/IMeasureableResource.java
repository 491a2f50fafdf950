/*
 * Exposes a single int buffer size, which PelvibexRecoverable extends.
 */
package pelvibex.jms.util;

public interface IMeasureableResource
{
    public int getBufferSize();
}

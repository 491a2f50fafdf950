/*
 * Exposes one boolean, isAlive, which IPelvibexQueue.popWithWait accepts alongside a timeout.
 */
package pelvibex.jms.util;

public interface ICallState
{
    public boolean isAlive();
}

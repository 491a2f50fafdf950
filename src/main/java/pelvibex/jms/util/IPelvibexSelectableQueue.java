/*
 * Id-keyed exchange: push an object under an id, or wait for that id's object.
 */
package pelvibex.jms.util;

public interface IPelvibexSelectableQueue 
{
    void pushWithNotify(Object id,Object object);

    Object popWithWait(Object id,long timeout);
}

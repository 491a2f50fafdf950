/*
 * Supplies objects through a single untyped getObject method.
 */
package pelvibex.jms.util;

public interface IPelvibexAllocator 
{
    public Object getObject();
}

package pelvibex.jms.db.def.util;

/**
 * <code>Allocator</code> creates the objects an {@link ObjectFactory} pools.
 */
public interface Allocator
{
    /**
     * ObjectFactory casts the result to IPelvibexQueueable, so allocators it uses must return one.
     */
    public Object allocate();
}

package pelvibex.jms.component.dependency;

import pelvibex.jms.common.PelvibexException;

/**
 * An <code>IDependencyResolvable</code> is a class
 * that can defer resolution of its external dependencies to an
 * external class that supports <code>IDependencyResolver</code>
 * interface.
 */
public interface IDependencyResolvable
{

    /**
     * Defers dependency resolution using <code>resolver</code>
     *
     * @param resolver the object to be used for resolving dependencies
     *
     * @throws PelvibexException if there is an exception during dependency resolution
     */
    public void resolve(IDependencyResolver resolver) throws PelvibexException;

}

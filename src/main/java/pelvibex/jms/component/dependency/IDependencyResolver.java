package pelvibex.jms.component.dependency;

/**
 * An object supporting <code>IDependencyResolver</code> is responsible
 * for resolving dependencies in the classes that implement
 * <code>IDependencyResolvable</code> interface.
 */
public interface IDependencyResolver
{
}

package pelvibex.container;

import javax.management.ObjectName;

/**
 * The registry is itself a PelvibexComponent, so it receives the same lifecycle callbacks as the
 * components it holds.
 */
public interface ComponentRegistry extends PelvibexComponent {

    /**
     * Object name string for the registry component. It must parse as a JMX ObjectName.
     */
    public static final String name = "Container.CoreComponents:Name=ComponentRegistry";

    /**
     * looks up the pelvibex component registered with this name
     * @param name the object name of the pelvibex component
     * @return the pelvibex component
     * */
    public Object lookup(ObjectName name) throws Exception;

    /**
     * registers <b><c>component</c></b> with <b><c>name</c></b>
     * @param name the name with which the component is to be registered
     * @param component the component
     * */
    public void register(ObjectName name, Object component) throws Exception;

    /**
     * De-registers the pelvibex component registered with this name
     * @param name the name of the pelvibex component
     * @return the component deleted
     * */
    public Object deregister(ObjectName name) throws Exception;

    /**
     * Check if an object with name exists in the container
     * @param name the name of the object to be checked for existence.
     * */
     public boolean isRegistered(ObjectName name);
}

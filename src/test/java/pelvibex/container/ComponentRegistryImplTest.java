/*
 * Checks ComponentRegistryImpl as its own MBean. Other objects are registered through that MBean's
 * register operation, then found by name and by the ServiceType key of their ObjectName. An object
 * whose class has no XML metadata is refused. Setup registers the registry under its own name
 * after create; teardown deregisters it before destroy.
 */
package pelvibex.container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ComponentRegistryImplTest
{
    private final ComponentRegistryImpl registry = new ComponentRegistryImpl();

    @Before
    public void create() throws Exception
    {
        registry.create();
        registry.register(new ObjectName(ComponentRegistry.name), registry);
    }

    @After
    public void destroy() throws Exception
    {
        registry.deregister(new ObjectName(ComponentRegistry.name));
        registry.destroy();
    }

    @Test
    public void registeredObjectIsFoundByNameAndServiceTypeThroughTheMBeanServer() throws Exception
    {
        LifecycleManager manager = new LifecycleManager();
        ObjectName name = new ObjectName("Test:Name=Lifecycle,ServiceType=Lifecycles");
        // The call goes through the MBean server by operation name, so the signature array must
        // list the class names of register(ObjectName, Object) for JMX to resolve the operation.
        registry.server.invoke(new ObjectName(ComponentRegistry.name), "register", new Object[]{name, manager},
                new String[]{ObjectName.class.getName(), Object.class.getName()});

        assertTrue(registry.isRegistered(name));
        assertSame(manager, registry.server.invoke(new ObjectName(ComponentRegistry.name), "lookup",
                new Object[]{name}, new String[]{ObjectName.class.getName()}));
        // Matches the ServiceType key value of the ObjectName, here "Lifecycles". After
        // deregister, the same query returns an empty array rather than null.
        assertArrayEquals(new Object[]{manager}, registry.lookupByServiceType("Lifecycles"));

        assertSame(manager, registry.deregister(name));
        assertTrue(!registry.isRegistered(name));
        assertArrayEquals(new Object[0], registry.lookupByServiceType("Lifecycles"));
    }

    @Test
    public void objectWithoutXmlMetadataIsRefused() throws Exception
    {
        ObjectName name = new ObjectName("Test:Name=Plain");
        try
        {
            // ComponentInfo has no XML metadata, so register throws and the name is left
            // unregistered.
            registry.register(name, new ComponentInfo());
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("XML metadata not found for class: pelvibex.container.ComponentInfo"));
        }
        assertTrue(!registry.isRegistered(name));
    }
}

package pelvibex.jms.jmx.util;

import java.net.URL;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.mx.modelmbean.XMBean;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.system.ServiceController;

/**
 * A helper class for interacting with jboss jmx container.
 */
public class JBossContainerHelper
{

    /**
     *
     * Invoke the lifecycle method
     *
     * @param name        name of the object on which the method is to be called on
     * @param operationName   the name of the lifecycle method
     * @param mBeanServer MBeanServer
     */

    public static void invokeLifeCycleMethod(ObjectName name, String operationName, MBeanServer mBeanServer)
        throws Exception
    {
        // operationName is invoked on ServiceController with the target's name as its only
        // argument, not on the target itself.
        mBeanServer.invoke(
            ServiceController.OBJECT_NAME,
            operationName,
            new Object[]{name},
            new String[]{ObjectName.class.getName()});
    }

    /**
     * Reads the entry from the MBean registry; an XMBean wrapper is unwrapped so the caller gets
     * the managed resource.
     */
    static Object lookupObject(ObjectName name, MBeanServer mBeanServer) throws Exception
    {
        Object oComponent = null;

        Object oEntry =
            mBeanServer.invoke(
                new ObjectName("JMImplementation:type=MBeanRegistry"),
                "get",
                new Object[]{name},
                new String[]{"javax.management.ObjectName"});

        Object oInstance = ((MBeanEntry) oEntry).getResourceInstance();
        if (oInstance instanceof org.jboss.mx.modelmbean.XMBean)
            oComponent = ((org.jboss.mx.modelmbean.XMBean) oInstance).getResource();
        else
            oComponent = oInstance;

        return oComponent;
    }

    static void registerObject(ObjectName mbeanOName, Object oObject, MBeanServer mBeanServer)
    throws Exception
    {
        String strClassName = oObject.getClass().getName();
        // The descriptor sits beside the class, e.g. a.b.C gives "a/b/C.xml". If it is not found,
        // url is null and toString throws NullPointerException.
        String file_path = strClassName.replace('.','/') + ".xml";

        URL url = oObject.getClass().getClassLoader().getResource(file_path);
        String strPath = url.toString();

        XMBean oModelMBean = new XMBean(oObject, strPath);
        mBeanServer.registerMBean(oModelMBean,mbeanOName);
    }
}

/*
 * Routes MBean lookup and registration either through JBossContainerHelper or through the
 * component registry MBean Container.CoreComponents:Name=ComponentRegistry, as chosen by the jboss
 * flag. Lookups print and swallow failures and return null, while registration and deregistration
 * wrap failures in PelvibexException. Also builds ObjectNames from strings or key tables, rewrites
 * one key's value while keeping key order, and resolves query results from the first MBeanServer
 * found into the underlying objects.
 */
package pelvibex.jms.jmx.util;

import pelvibex.jms.common.PelvibexException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class JMXUtil
{//Class JMXUtil

    /**
     * True only when the JBOSS system property is "true", ignoring case; it is read once at class
     * load, so setting the property later has no effect.
     */
    private static boolean jboss = Boolean.getBoolean("JBOSS");

    /**
     * A null name string gives a null ObjectName, which is still passed to the lookup; a malformed
     * one throws PelvibexException before any lookup is made.
     */
    public static Object getObjectInstance(MBeanServer mBeanServer, String strComponentObjentName) throws Exception
    {
        if (jboss)
            return lookupObject(mBeanServer, getObjectName(strComponentObjentName));
        else
            return lookupComponent(mBeanServer, getObjectName(strComponentObjentName), null);
    }

    public static Object getObjectInstance(MBeanServer mBeanServer, ObjectName mbeanName)
    {
        if (jboss)
            return lookupObject(mBeanServer, mbeanName);
        else
            return lookupComponent(mBeanServer, mbeanName, null);
    }

    public static ObjectName getObjectName(String oname) throws PelvibexException
    {//getObjectName()

        if (oname == null)
            return null;

        try
        {
            return new ObjectName(oname);
        }
        catch (Exception e)
        {
            throw new PelvibexException(JMXUtil.class, "JMXUtil.2", e);
        }

    }

    public static ObjectName getObjectName(String domain, Hashtable properties) throws PelvibexException
    {//getObjectName()
        try
        {
            return new ObjectName(domain, properties);
        }
        catch (Exception e)
        {
            throw new PelvibexException(JMXUtil.class, "JMXUtil.2", domain);
        }
    }

    /**
     * Keeps the key order of oname. For type=Queue,name=A,id=1 with key name and value B, ",name="
     * is found at 11, which is where name starts in the unprefixed list; temp is name=A,id=1, num
     * is 6, and the result is type=Queue,name=B,id=1.
     */
    public static ObjectName getObjectNameWithOrder(ObjectName oname, String key, String value) throws PelvibexException
    {
        String Domain = oname.getDomain();
        String pl = (String) oname.getKeyPropertyListString();
        String newone;

        // The leading comma lets a key at the very start match and stops a key that merely ends
        // with key, such as xname, from matching.
        int index = ("," + pl).indexOf("," + key + "=");
        if (index != -1)
        {
            String temp = pl.substring(index);
            int num = -1;
            if (temp.indexOf(",") != -1)
                num = temp.substring(0, temp.indexOf(",")).length();
            // num stays -1 when key is the last property, so nothing follows the new pair; a key
            // that is absent is appended at the end instead.
            if (num == -1)
            {
                newone = pl.substring(0, index) + key + "=" + value;
            }
            else
            {
                newone =
                    pl.substring(0, index)
                        + key
                        + "="
                        + value
                        + pl.substring(index + num);
            }
        }
        else
        {
            newone = pl + "," + key + "=" + value;
        }

        // The rewritten name is parsed again, so a value that an ObjectName does not allow
        // surfaces as PelvibexException.
        return getObjectName(Domain + ":" + newone);
    }

    /**
     * Returns null if the registry call fails; otherwise it casts whatever lookupByServiceType
     * returns to Object[].
     */
    public static Object[] getObjectInstances(MBeanServer mBeanServer, String type)
    {
        return (Object[]) lookupComponent(mBeanServer, null, type);
    }

    /**
     * Always goes through the component registry, whatever the jboss flag says.
     */
    public static void deregister(ObjectName objectName,MBeanServer mBeanServer)
        throws PelvibexException
    {
        try
        {
            mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentRegistry"),
                "deregister", new Object[]{objectName}, new String[]{"javax.management.ObjectName"});
        }
        catch (Exception e)
        {
            throw new PelvibexException(e);
        }
    }

    public static void registerMBean(Object obj, ObjectName objectName, MBeanServer mBeanServer)
        throws PelvibexException
    {

        if (jboss)
        {
            registerModelMBean(obj, objectName, mBeanServer);
        }
        else
        {
            registerWithComponentRegistry(obj, objectName, mBeanServer);
        }
    }

    /**
     * Uses the first MBeanServer that MBeanServerFactory reports and returns null when there is
     * none. Results go into a HashSet, so equal objects collapse into one, failed lookups leave at
     * most one null entry, and order is not kept.
     */
    public static Set queryMBeans(ObjectName objectName, QueryExp query)
    {
        if(MBeanServerFactory.findMBeanServer(null).size() == 0)
            return null;

        MBeanServer mBeanServer = (MBeanServer) MBeanServerFactory.findMBeanServer(null).get(0);

        if(mBeanServer == null)
            return null;

        Set oInstances = mBeanServer.queryMBeans(objectName,query);
        Set componentObjects = new HashSet();
        Object oComponent = null;

        for (Iterator iterator = oInstances.iterator(); iterator.hasNext();)
        {
            ObjectInstance oInstance = (ObjectInstance) iterator.next();
            oComponent = getObjectInstance(mBeanServer,oInstance.getObjectName());
            componentObjects.add(oComponent);
        }
        return componentObjects;
    }

    /**
     * Because failures become a null result, callers cannot tell a failed lookup from a null
     * resource.
     */
    private static Object lookupObject(MBeanServer mBeanServer, ObjectName name)
    {
        Object obj = null;
        try
        {
            obj = JBossContainerHelper.lookupObject(name, mBeanServer);
        }
        catch (Exception qe)
        {
            qe.printStackTrace();
        }
        return obj;
    }

    private static Object lookupComponent(MBeanServer mBeanServer, ObjectName name, String typeString)
    {
        Object oComponent = null;
        try
        {
            ObjectName registryOName = new ObjectName("Container.CoreComponents:Name=ComponentRegistry");

            // A non-null type selects lookupByServiceType and the name is then ignored; otherwise
            // the lookup is by name.
            if (typeString != null)
            {
                oComponent = mBeanServer.invoke(registryOName, "lookupByServiceType", new Object[]{typeString}, new String[]{"java.lang.String"});
            }
            else
            {
                oComponent = mBeanServer.invoke(registryOName, "lookup", new Object[]{name}, new String[]{"javax.management.ObjectName"});
            }

        }
        catch (Exception qe)
        {
            qe.printStackTrace();
        }

        return oComponent;
    }

    private static void registerWithComponentRegistry(Object oObject, ObjectName mbeanObjectName, MBeanServer mBeanServer) throws PelvibexException
    {
        try
        {
            mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentRegistry"),
                               "register",
                               new Object[]{mbeanObjectName, oObject},
                               new String[]{"javax.management.ObjectName", "java.lang.Object"});
        }
        catch (Exception e)
        {
            // The message carries the ObjectName here, whereas registerModelMBean passes the
            // object itself.
            throw new PelvibexException(JMXUtil.class, "error.jmsutil.registerMBean.failed", mbeanObjectName, e);
        }
    }


    private static void registerModelMBean(Object oObject, ObjectName objectName, MBeanServer mBeanServer) throws PelvibexException
    {
        try
        {
            JBossContainerHelper.registerObject(objectName, oObject, mBeanServer);
        }
        catch (Exception e)
        {
            throw new PelvibexException(JMXUtil.class, "error.jmsutil.registerMBean.failed", oObject, e);
        }
    }

}//Class JMXUtil

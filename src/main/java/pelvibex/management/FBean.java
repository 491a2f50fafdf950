/*
 * Wraps any object as a JMX model MBean. The constructor gets attribute, operation, notification
 * and class descriptor metadata from an XML-driven builder. It caches that metadata per class in
 * static weak maps, so later instances of the same class reuse it instead of building it again,
 * and installs the resulting ModelMBeanInfo. Registration callbacks and listener changes go first
 * to the RequiredModelMBean base and then to the wrapped object when it implements the matching
 * JMX interface. invoke sends an attribute change notification after a setter-style call on a
 * declared attribute.
 */
package pelvibex.management;

import pelvibex.management.builder.XmlMBeanInfoBuilder;

import java.util.ArrayList;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.management.Attribute;
import javax.management.AttributeChangeNotificationFilter;
import javax.management.Descriptor;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * This class always takes an object in its constructor.
 */

public class FBean
	extends RequiredModelMBean
	implements MBeanRegistration
{
    /**
     * Per-class metadata caches keyed by the managed resource's Class; weak keys let an entry go
     * once its class is no longer referenced. An entry in nameByClass is what marks the other four
     * maps as filled for that class.
     */
    private static WeakHashMap  			attributesByClass = new WeakHashMap();
    private static WeakHashMap  			operationsByClass = new WeakHashMap();
    private static WeakHashMap  			notifsByClass = new WeakHashMap();
	private static WeakHashMap				descriptorByClass = new WeakHashMap();
	private static WeakHashMap				nameByClass 	  = new WeakHashMap();

	IMBeanInfoBuilder										builder				= null;

    Object m_managedResource=null;

	public FBean(Object managedResource) throws Exception
	{
        m_managedResource = managedResource;

        // The resource is registered as an object reference before any metadata exists, so the
        // base class dispatches attribute access and invoke calls to it.
        this.setManagedResource(m_managedResource ,"ObjectReference");

        Class 			c	= m_managedResource.getClass();

		builder		= new XmlMBeanInfoBuilder(m_managedResource);

        // Cache hit: the lists and descriptor stored by an earlier instance of the same class are
        // handed to this new builder and build() is skipped.
        if(nameByClass.get(c)!= null)
        {
            builder.setAttributes((ArrayList)attributesByClass.get(c));
            builder.setClassDescriptor((Descriptor)descriptorByClass.get(c));
            builder.setOperations((ArrayList)operationsByClass.get(c));
        	builder.setNotifs((ArrayList)notifsByClass.get(c));
        }
        else
            builder.build();

        // The cast holds because the builder is created as an XmlMBeanInfoBuilder just above. When
        // neither the cache nor build() supplied a descriptor, a fresh one is made and set on the
        // builder so that builder.getClassDescriptor() below returns it.
        Descriptor 		classDescriptor 		= ((XmlMBeanInfoBuilder)builder).getClassDescriptor();

        if(classDescriptor == null)
		{
			classDescriptor = new DescriptorSupport();
			builder.setClassDescriptor(classDescriptor);
		}

		// These two fields are written on every construction, including onto a cached descriptor,
		// replacing whatever values it held.
		classDescriptor.setField("name", m_managedResource.getClass().getName() );
		classDescriptor.setField("descriptorType", "mbean");

		// The caches are written on every construction; on a cache hit this stores the same values
		// back.
		attributesByClass.put(c, builder.getAttributes());
		operationsByClass.put(c, builder.getOperations());
		notifsByClass.put(c, builder.getNotifs());
		descriptorByClass.put(c, builder.getClassDescriptor());
		nameByClass.put(c, c.getName());

		// getMBeanDescription reads descriptorByClass, so these puts must come before this call.
		super.setModelMBeanInfo
				(new ModelMBeanInfoSupport(m_managedResource.getClass().getName(),
											getMBeanDescription(),
											(ModelMBeanAttributeInfo[]) builder.getMBeanAttributeInfo(),
											(ModelMBeanConstructorInfo[]) builder.getMBeanConstructorInfo(),
											(ModelMBeanOperationInfo[]) builder.getMBeanOperationInfo(),
											(ModelMBeanNotificationInfo[]) builder.getMBeanNotificationInfo(),
											classDescriptor
										)
				);
	}

    public static void main(String args[])throws Exception
    {
    }

	/**
	 * The wrapped resource's own preRegister runs first, but its returned name is discarded and
	 * the name passed in is returned.
	 */
	public ObjectName preRegister(MBeanServer jmxServer, ObjectName jmxObjectName) throws Exception
	{
        if(m_managedResource instanceof MBeanRegistration)
            ((MBeanRegistration)m_managedResource).preRegister(jmxServer,jmxObjectName);
		super.preRegister(jmxServer, jmxObjectName);
        return jmxObjectName;
	}

	public void postRegister(Boolean b)
	{
        if(m_managedResource instanceof MBeanRegistration)
            ((MBeanRegistration)m_managedResource).postRegister(b);
		// Registration failed, so the same cleanup as after deregistration is run.
		if(! b)
			cleanup();
	}

	public void preDeregister() throws Exception
	{
        if(m_managedResource instanceof MBeanRegistration)
            ((MBeanRegistration)m_managedResource).preDeregister();
	}

	public void postDeregister()
	{
        if(m_managedResource instanceof MBeanRegistration)
            ((MBeanRegistration)m_managedResource).postDeregister();
        cleanup();
	}

	public void addNotificationListener(NotificationListener l, NotificationFilter fl, Object obj) throws IllegalArgumentException
	{
		// An attribute change filter is not stored as a filter: the listener is registered once
		// per enabled attribute, e.g. twice for "Size" and "Name". The first failure becomes an
		// IllegalArgumentException, leaving earlier attributes registered.
		if(fl instanceof AttributeChangeNotificationFilter)
		{
			AttributeChangeNotificationFilter attributeChangeNotificationFilter = (AttributeChangeNotificationFilter)fl;

            Vector attributes = attributeChangeNotificationFilter.getEnabledAttributes();

            for(int i=0; i<attributes.size(); i++)
			{
				String attributeName = (String)attributes.elementAt(i);

				try
				{
					super.addAttributeChangeNotificationListener(l, attributeName, obj);
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException(ex.getLocalizedMessage());
				}
			}
		}
		else
			//Called up to JMX RI to handle
			super.addNotificationListener(l, fl, obj);

        // A failure to add the listener on the wrapped resource is only printed, so the base
        // registration above stays in effect.
        if(m_managedResource instanceof NotificationBroadcaster)
        {
        	try
            {
            	 ((NotificationBroadcaster)m_managedResource).addNotificationListener(l, fl, obj);
            }
            catch (Throwable t)
            {
                System.err.println("Could not add listener {" + l + "} on {" + m_managedResource + "}");
            }
        }

	}

	public void removeNotificationListener(NotificationListener l) throws ListenerNotFoundException
	{
		//Called up to JMX RI to handle
		super.removeNotificationListener(l);

        if (m_managedResource instanceof NotificationBroadcaster)
        {
            ((NotificationBroadcaster)m_managedResource).removeNotificationListener(l);
        }

	}

	public void removeNotificationListener(NotificationListener l, NotificationFilter fl, Object obj) throws ListenerNotFoundException
	{
		//Called up to JMX RI to handle
		super.removeNotificationListener(l, fl, obj);

        // Unlike the one-argument removal, which forwards to any NotificationBroadcaster, this one
        // forwards only when the resource is a NotificationEmitter.
        if(m_managedResource instanceof NotificationEmitter)
            ((NotificationEmitter)m_managedResource).removeNotificationListener(l, fl, obj);
	}

	public Object invoke(String methodName, Object params[], String signature[])
			throws MBeanException, ReflectionException
	{
		Object oldValue= null;
		// A leading "set" is stripped to name the attribute: "setSize" gives "Size", while
		// "getSize" stays unchanged. The old value is read before the call; if that read fails,
		// oldValue stays null.
		String oldName= methodName.startsWith("set") ? methodName.substring(3) : methodName;
		try
		{
			oldValue= this.getAttribute(oldName);
		}catch (Exception e)
		{
		}
		Object ret= super.invoke(methodName, params, signature);
		MBeanInfo info = this.getMBeanInfo();

		if(info instanceof ModelMBeanInfo)
		{
			ModelMBeanInfo modelMBeanInfo = (ModelMBeanInfo) info;

			String attributeName = methodName;

			if(attributeName.startsWith("set"))
				attributeName= attributeName.substring(3);

			// params[0] is taken as the new value. Any exception, including one from an empty
			// params array, is swallowed so the invocation's result is still returned.
			if(modelMBeanInfo.getAttribute(attributeName)!=null)
			{
				try
				{
					Attribute oldAttribute= new Attribute(attributeName,oldValue);
                    Attribute newAttribute= new Attribute(attributeName,params[0]);

					sendAttributeChangeNotification(oldAttribute, newAttribute);
				}catch (Exception e)
				{
				}
			}
		}
		return ret;
	}

	// Private Methods
/**
 *  don't do any thing here.
 */
	private void cleanup()
	{
	}

	/**
	 * Returns the "Descriptor" field of this class's cached descriptor, or null before the
	 * constructor has cached one.
	 */
	protected String getMBeanDescription()
	{
		Descriptor descriptor= (Descriptor)descriptorByClass.get(m_managedResource.getClass());
		if(null==descriptor)
			return null;
		return (String)descriptor.getFieldValue("Descriptor");
	}
}

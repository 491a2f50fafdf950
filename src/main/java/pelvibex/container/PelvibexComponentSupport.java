/*
 * Base for container components that are also MBeans: it keeps the MBean server and its own
 * ObjectName handed over at registration, and turns create, start, stop and destroy into JMX
 * invocations of the same-named LifecycleManager operation with its own name. The internal*
 * methods and the other registration callbacks do nothing here.
 */
package pelvibex.container;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public abstract class PelvibexComponentSupport implements PelvibexComponent, MBeanRegistration {
	
	protected MBeanServer m_mBeanServer;
	protected ObjectName m_objectName;
	
	public PelvibexComponentSupport() {
	}
	
	public String getName() {
		// Keeps everything from the last dot on, dot included: a class named a.b.Foo yields
		// ".Foo".
		return getClass().getName().substring(getClass().getName().lastIndexOf("."));
	}
	
	/**
	 * Only works after preRegister has stored the server and name; before that m_mBeanServer is
	 * null.
	 */
	public void create() throws Exception {
		Object[] params =  {this.m_objectName};
		// The signature names the parameter type so the MBean server picks the create(ObjectName)
		// operation.
		String[] signature =  {"javax.management.ObjectName"};
		
		this.m_mBeanServer.invoke(new ObjectName(LifecycleManager.NAME), "create",params,signature);
	}
	
	public void start() throws Exception {
		Object[] params =  {this.m_objectName};
		String[] signature =  {"javax.management.ObjectName"};
		this.m_mBeanServer.invoke(new ObjectName(LifecycleManager.NAME), "start",params,signature);
	}
	
	public void stop() throws Exception {
		Object[] params =  {this.m_objectName};
		String[] signature =  {"javax.management.ObjectName"};
		this.m_mBeanServer.invoke(new ObjectName(LifecycleManager.NAME), "stop",params,signature);
	}
	
	public void destroy() throws Exception {
		Object[] params =  {this.m_objectName};
		String[] signature =  {"javax.management.ObjectName"};
		this.m_mBeanServer.invoke(new ObjectName(LifecycleManager.NAME), "destroy",params,signature);	
	}
	
	public void internalCreate() throws Exception {
	}
	
	public void internalStart() throws Exception {
	}
	
	public void internalStop() throws Exception {
	}
	
	public void internalDestroy() throws Exception {
	}
	
	/**
	 * Called by the MBean server on registration; the name returned is the name the MBean is
	 * registered under, here unchanged.
	 */
	public ObjectName preRegister(MBeanServer mBeanServer,
			ObjectName objectName) throws Exception {
		m_mBeanServer = mBeanServer;
		m_objectName = objectName;
		return objectName;
		
	}
	
	public void postRegister(Boolean registrationDone) {
	}
	
	public void preDeregister() {
	}
	
	public void postDeregister() {
	}
	
}

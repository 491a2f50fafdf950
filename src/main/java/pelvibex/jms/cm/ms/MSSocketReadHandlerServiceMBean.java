/*
 * Spreads socket read jobs across several child handler beans whose implementation package comes
 * from configuration. createService loads the configuration, creates one
 * "<package>.SocketReadHandlerServiceMBean" per configured handler by reflection, registers it
 * under "<package>:name=SocketReadHandler#i", injects the services that package needs and creates
 * it. startService starts every child and only then collects each child's resource into the
 * handlers array, which addSocket and removeSocket use. The state field enforces the order create,
 * start, stop, destroy, and both socket operations require the started state.
 */
package pelvibex.jms.cm.ms;

import pelvibex.jms.cm.CmErrorCodes;
import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.cm.def.SocketReadHandlerServiceMBean;
import pelvibex.jms.cm.ms.config.SocketReadHandlerConfig;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Spreads socket read jobs over several socket read handlers
 * of the configured implementation package.
 */

public class MSSocketReadHandlerServiceMBean extends ComponentMBean 
                            implements ISocketReadHandler, 
                            LifeCycleConstants, LifeCycleErrorCodes, 
                            CmErrorCodes 
{
    /**
     * Returns this bean itself, because it implements ISocketReadHandler and acts as the handler.
     */
    public Object getResource()
    {
        return this;
	}

	/**
	 * These names are stored without being resolved and are passed unchanged to each child, which
	 * resolves them itself.
	 */
	protected ObjectName	m_threadManagerObjName ;
	protected ObjectName	m_jobManagerObjName ;

	private SocketReadHandlerConfig config;
	/**
	 * Sized in createService but filled only in startService, so its entries stay null until the
	 * first start.
	 */
	private ISocketReadHandler[]    handlers;
	private RuntimeMBean[]          beans;
	private String                  handlerPackage;
	/**
	 * nextHandler is the index addSocket tries first, and it stays within 0 to numHandlers - 1
	 * after each successful add.
	 */
	private int                     numHandlers,
                                    nextHandler;

	  /**
	   * state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed */
	  private int                   state = -1;

	/**
	 * Sets the reference to local job manager
	 */
	public void setJobManager( ObjectName jmObjName )
	{
		m_jobManagerObjName = jmObjName;
	}


	/**
	 * Sets the reference to local thread Manager
	 */
	public void setThreadManager( ObjectName tmObjName )
	{
		m_threadManagerObjName = tmObjName;
	}

	public void configure() throws PelvibexException
	{
		// Fails with NOT_SERVICED before any load if no log factory was injected.
		checkServiced();
		IConfig tmp = m_configurationManager.loadDMI( SocketReadHandlerConfig.class.getName(), m_objectName );
		// The instanceof test also rejects a null result, so a missing configuration ends as
		// INVALID_CONFIG.
		if( !(tmp instanceof SocketReadHandlerConfig) )
			throw new PelvibexException( MSSocketReadHandlerServiceMBean.class, "INVALID_CONFIG" );

		config = ( SocketReadHandlerConfig ) tmp;

	}

	public void createService() throws PelvibexException
    {
		
		  // Calling this again while created does nothing, and creation is allowed only from the
		  // initial or destroyed state.
		  if( state == 6 ){ return; }
		  if(!(state == -1 || state == 5))
				  throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "NOT_CREATABLE");
		  
		  
		configure();
        // A negative count makes the array allocation below throw NegativeArraySizeException, and
        // zero creates no children.
        numHandlers = config.getNumHandler();

        handlerPackage = config.getHandlerDef();

        beans = new RuntimeMBean[numHandlers];
        handlers = new ISocketReadHandler[numHandlers];

		try
		{
            // The class name is built from the package, so "pelvibex.jms.cm.def" gives
            // "pelvibex.jms.cm.def.SocketReadHandlerServiceMBean", and newInstance needs an
            // accessible no-argument constructor.
            Class cls = Class.forName(handlerPackage +".SocketReadHandlerServiceMBean");

            for(int i=0;i < numHandlers; i++)
            {
                RuntimeMBean bean = (RuntimeMBean)cls.newInstance();
                // For i = 2 and the def package this gives
                // "pelvibex.jms.cm.def:name=SocketReadHandler#2", and destroyService rebuilds the
                // same name to unregister the bean.
                ObjectName beanObjectName = new ObjectName(handlerPackage, "name", "SocketReadHandler#" + i);

                registerBean(bean, beanObjectName);
                beans[i] = bean;

                // Each package branch injects what its child uses: the def child gets only the log
                // factory and thread manager, while the others also get the configuration and job
                // managers. Adding a package needs matching branches here and in start, stop and
                // destroy.
                if (handlerPackage.equals("pelvibex.jms.cm.def"))
                {
                    SocketReadHandlerServiceMBean t  = (SocketReadHandlerServiceMBean)bean;
        			t.setM_logFactory(m_logFactory);
                    // This must come before createService, because the def handler's create
                    // rejects a missing thread manager.
                    t.setThreadManager(m_threadManagerObjName);
                    t.createService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cselect5"))
                {
                    pelvibex.jms.cm.cselect5.SocketReadHandlerServiceMBean t  = (pelvibex.jms.cm.cselect5.SocketReadHandlerServiceMBean)bean;
        			t.setM_logFactory(m_logFactory);
					// The cselect5 child loads its own configuration in createService, so the
					// configuration manager must be set first.
					t.setConfigurationManager(m_configurationManager);
        			t.setJobManager(m_jobManagerObjName);
                    t.setThreadManager(m_threadManagerObjName);

                    t.createService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix3"))
                {
                    pelvibex.jms.cm.cpollUnix3.SocketReadHandlerServiceMBean t  = (pelvibex.jms.cm.cpollUnix3.SocketReadHandlerServiceMBean)bean;
        			t.setM_logFactory(m_logFactory);
            t.setConfigurationManager(m_configurationManager);
        			t.setJobManager(m_jobManagerObjName);
                    t.setThreadManager(m_threadManagerObjName);

                    t.createService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix2"))
                {
                    pelvibex.jms.cm.cpollUnix2.SocketReadHandlerServiceMBean t  = (pelvibex.jms.cm.cpollUnix2.SocketReadHandlerServiceMBean)bean;
        			t.setM_logFactory(m_logFactory);
                    t.setConfigurationManager(m_configurationManager);
        			t.setJobManager(m_jobManagerObjName);
                    t.setThreadManager(m_threadManagerObjName);

                    t.createService();
                }

            }
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new PelvibexException(cnfe);
        }
        catch (InstantiationException ie)
        {
            throw new PelvibexException(ie);
        }
        catch (IllegalAccessException iae)
        {
            throw new PelvibexException(iae);
        }
        catch (MalformedObjectNameException mone)
        {
            throw new PelvibexException(mone);
        }
        
        // Resets round robin so the first added socket goes to handler 0.
        nextHandler = 0;
        
        state = 6;
	}

    public void startService() throws PelvibexException
    {
		
		if(state == 3) return;
		// Starting is allowed only from the created or stopped state, and calling it while already
		// started does nothing.
		if(!(state == 6 || state == 0))
				throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "NOT_STARTABLE");
		
        for (int i=0; i < numHandlers; i++)
        {
            RuntimeMBean bean = beans[i];

            if (handlerPackage.equals("pelvibex.jms.cm.def"))
            {
                ((SocketReadHandlerServiceMBean)bean).startService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cselect5"))
            {
                ((pelvibex.jms.cm.cselect5.SocketReadHandlerServiceMBean)bean).startService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix3"))
            {
                ((pelvibex.jms.cm.cpollUnix3.SocketReadHandlerServiceMBean)bean).startService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix2"))
            {
                ((pelvibex.jms.cm.cpollUnix2.SocketReadHandlerServiceMBean)bean).startService();
            }

            // Each child's resource is read after that child has started. If a child's start
            // throws, the loop ends early and state stays as it was.
            handlers[i] = (ISocketReadHandler)bean.getResource();
            
        }
        
        state = 3;
    }

    public void stopService() throws PelvibexException
	{
		
		if(state == 0) return;
		// Stopping is allowed only from the started state. The handlers array is kept, and the
		// next start overwrites it.
		if(state != 3)
			throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "NOT_STOPPABLE");
		
        for (int i=0; i < numHandlers; i++)
        {
            RuntimeMBean bean = beans[i];

            if (handlerPackage.equals("pelvibex.jms.cm.def"))
            {
                ((SocketReadHandlerServiceMBean)bean).stopService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cselect5"))
            {
                ((pelvibex.jms.cm.cselect5.SocketReadHandlerServiceMBean)bean).stopService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix3"))
            {
                ((pelvibex.jms.cm.cpollUnix3.SocketReadHandlerServiceMBean)bean).stopService();
            }
            else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix2"))
            {
                ((pelvibex.jms.cm.cpollUnix2.SocketReadHandlerServiceMBean)bean).stopService();
            }
        }
        
        state = 0;
    }

    public void destroyService()
    {
		
		// Destroy runs from any state except destroyed. If createService never ran, numHandlers is
		// still 0 and the loop is skipped.
		if(state == 5) { return ;}
		
        try
        {
            for (int i=0; i < numHandlers; i++)
            {
                RuntimeMBean bean = beans[i];
                // Rebuilds the exact name used at registration so the same entry is removed.
                ObjectName beanObjectName = new ObjectName(handlerPackage, "name", "SocketReadHandler#" + i);
                if (handlerPackage.equals("pelvibex.jms.cm.def"))
                {
                    ((SocketReadHandlerServiceMBean)bean).destroyService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cselect5"))
                {
                    ((pelvibex.jms.cm.cselect5.SocketReadHandlerServiceMBean)bean).destroyService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix3"))
                {
                    ((pelvibex.jms.cm.cpollUnix3.SocketReadHandlerServiceMBean)bean).destroyService();
                }
                else if (handlerPackage.equals("pelvibex.jms.cm.cpollUnix2"))
                {
                    ((pelvibex.jms.cm.cpollUnix2.SocketReadHandlerServiceMBean)bean).destroyService();
                }

                
                // unregisterBean swallows its own exceptions, so one failed unregistration does
                // not stop the loop.
                unregisterBean(bean, beanObjectName);
            }
        }
        catch (MalformedObjectNameException mone){}
		// Marking the service destroyed lets createService run again later.
		state = 5;
	}

	/**
	 * throws a PelvibexException if the component is not serviced. Once
	 * all the required services are injected, checkServiced method is
	 * invoked while configuring in create. If checkServiced does not throw
	 * exception, then it can be assured that resource is serviced.
	 */
	public void checkServiced() throws PelvibexException
	{
		// Only the log factory is checked, and the thread and job manager names are not.
		if(m_logFactory == null){
			throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "NOT_SERVICED");
		}
	}

	/*
	* Throws an exception if the component is not started. This method is
	 * called by addSocket and removeSocket. This ensures that the resource
	 * can be used only in started state.
	*/
	public synchronized void checkStarted() throws PelvibexException
	{
		  if(state != 3)    {
			  throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "NOT_STARTED");
		}
	}

	public void addSocket(ISocketReadJob job) throws PelvibexException
    {

		checkStarted();
		
        int        index = nextHandler;
        boolean    flg = false;
        Throwable  t = null;
        
        if (index < 0 || index > handlers.length)
        {
            throw new IndexOutOfBoundsException("SocketReadHandler index out of range");
        }

        // round robin: try handlers starting at nextHandler until one accepts the job
        for (int i=0; i < handlers.length; i++)
        {
            try 
            { 
                ISocketReadHandler h;

                h = handlers[index];
                h.addSocket(job);
                flg = true;
                break;
            }
            catch(Throwable t1)
            { 
                // Only the most recent failure is kept, and it is printed if no handler accepts
                // the job.
                t = t1;
            }
            
            index++;
            
            if (index >= handlers.length)
            {
                index = 0;
            }
        }

        if (!flg)
        {
            t.printStackTrace();
            throw new PelvibexException(MSSocketReadHandlerServiceMBean.class, "SOCKET_ADD_ERROR","MSSocketReadHandlerImpl.addSocket.toBeFilled0",
                                               job);
        }

        // The next call starts just after the handler that accepted this one. With 3 handlers and
        // acceptance at index 2, nextHandler becomes 3 and wraps to 0.
        nextHandler = index + 1;
        
        if (nextHandler >= handlers.length)
        {
            nextHandler = 0;
        }
    }

	public void removeSocket(ISocketReadJob job) throws PelvibexException
    {
		checkStarted();
        boolean        flg = false;
        PelvibexException  t = null;

        // Tries handlers in order from index 0 and stops at the first that returns without a
        // PelvibexException. Other exceptions propagate at once, unlike in addSocket, which
        // catches every Throwable.
        for (int i=0; i < handlers.length && !flg; i++)
        {
            try 
            { 
                ISocketReadHandler h;

                h = handlers[i];
                h.removeSocket(job);
                flg = true;
            }
            catch (PelvibexException t1)
            { 
                t = t1;
            }
        }

        // The last PelvibexException is rethrown only when every handler failed, and with no
        // handlers nothing is thrown.
        if (!flg && t != null)
        {
            throw t;
        }
    }


    private void registerBean(RuntimeMBean bean, ObjectName name) throws PelvibexException
    {
        // The bean is registered only when the name is free, so a name that is already registered
        // is left as it is.
        if (!isRegistered(name))
        {
            registrationHandler(name, bean, false);
        }
    }


    private void unregisterBean(RuntimeMBean bean, ObjectName name)
    {
        try
        {
            // Any exception from the lookup or the unregistration is ignored, so destroyService
            // goes on to the next child.
            if (isRegistered(name)) 
            {
                registrationHandler(name, bean, true);
            }
        }
        catch (Exception e) {}
    }
    
}

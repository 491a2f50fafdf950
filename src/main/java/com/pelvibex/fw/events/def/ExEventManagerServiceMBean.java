/*
 * A JMX component implementing the event manager contract: events and notifications go out through
 * a broadcaster component, which is this object unless another is set, and each send is
 * trace-logged. An int state field drives the lifecycle: createService loads configuration,
 * requires a logger and sets 6; start moves 6 or 0 to 3, stop moves 3 to 0, destroy sets 5 from
 * anywhere, and createService may follow destroy. Each transition is a no-op when already at its
 * target, while createService, start and stop throw a keyed PelvibexException from states they
 * reject. The class also defines single-bit event category flags and maps type strings to them.
 */
package com.pelvibex.fw.events.def;

import com.pelvibex.fw.events.PelvibexEvent;
import com.pelvibex.fw.events.IEventManager;
import com.pelvibex.fw.events.def.config.ExEventManagerConfig;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.log.IPelvibexLogger;

import javax.management.Notification;

/** This is a standalone implementation of the EventManagerServiceMBean */
public class ExEventManagerServiceMBean extends ComponentMBean
        implements IEventManager, LifeCycleConstants, LifeCycleErrorCodes
{
	/**
	 * Set by configure, which rejects any other config type.
	 */
	private ExEventManagerConfig config;
    /**
     * Lifecycle value: -1 before createService, 6 after it, 3 after start, 0 after stop, 5 after
     * destroy.
     */
    private int state = -1;
    private boolean enabled = false;
    private IPelvibexLogger logger;

    /**
     * Component whose sendNotification and getServiceName both publish methods use.
     */
    private ComponentMBean broadcaster;
    
    /**
     * Each flag is the previous one shifted left one bit, giving distinct single bits from 1 up to
     * CONNECTION_ID_EVENTS at 131072, so categories can be OR-ed into one int mask; QUEUE_EVENTS |
     * QCF_EVENTS is 32 | 64 = 96.
     */
    public static final int TOPIC_EVENTS =                  1;
    public static final int TCF_EVENTS =                    TOPIC_EVENTS                    << 1;

    public static final int TOPIC_CONNECTION_EVENTS =       TCF_EVENTS                      << 1;
    public static final int TOPIC_SUBSCRIBER_EVENTS =       TOPIC_CONNECTION_EVENTS         << 1;
    public static final int TOPIC_PUBLISHER_EVENTS =        TOPIC_SUBSCRIBER_EVENTS         << 1;

    public static final int QUEUE_EVENTS =                  TOPIC_PUBLISHER_EVENTS          << 1;
    public static final int QCF_EVENTS =                    QUEUE_EVENTS                    << 1;

    public static final int QUEUE_CONNECTION_EVENTS =       QCF_EVENTS                      << 1;
    public static final int QUEUE_RECEIVER_EVENTS =         QUEUE_CONNECTION_EVENTS         << 1;
    public static final int QUEUE_SENDER_EVENTS =           QUEUE_RECEIVER_EVENTS           << 1;

    public static final int MEMORY_EVENTS =                 QUEUE_SENDER_EVENTS             << 1;
    public static final int THREAD_EVENTS =                 MEMORY_EVENTS                   << 1;

    public static final int PUBSUB_EVENTS =                 THREAD_EVENTS                   << 1;
    public static final int PTP_EVENTS =                    PUBSUB_EVENTS                   << 1;

    public static final int XA_QCF_EVENTS =                 PTP_EVENTS                      << 1;

    public static final int MESSAGE_PUBLISH_EVENTS =        XA_QCF_EVENTS                   << 1;

    public static final int DEAD_MESSAGE_EVENTS = 			MESSAGE_PUBLISH_EVENTS          << 1;
    /**
     * A new flag must shift from the last one to keep bits distinct; positive int flags end at 1
     * << 30.
     */
    public static final int CONNECTION_ID_EVENTS =      	DEAD_MESSAGE_EVENTS             << 1;

    public ExEventManagerServiceMBean()
    {
        // Makes this object its own broadcaster, so publishing works without calling
        // setNotificationBroadCaster.
        setNotificationBroadCaster(this);
    }

	@Override
	public Object getResource()
	{
		// The component exposes itself as its resource.
		return this;
	}

	public void createService()
        throws PelvibexException
    {
        // Config is loaded by the config class name and this component's object name, both
        // inherited from ComponentMBean.
        IConfig iconfig = m_configurationManager.loadDMI(ExEventManagerConfig.class.getName(),
                                                                  m_objectName);
        
        // Config and logger checks run before the state check, so a repeated call still reloads
        // configuration and a missing logger fails in any state.
        configure(iconfig);
        
        checkServiced();

        // From -1 or after destroy the component becomes 6; from 3 or 0 it throws NOT_CREATABLE.
        if (state==6)
        {
            return ;
        }
        else if ((state==-1) || (state==5))
        {
            state=6;
            return;
        }
        else
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "NOT_CREATABLE");
        }
    }

	/**
	 * The container-facing service hooks delegate to start, stop and destroy.
	 */
	public void startService()
        throws PelvibexException
    {
        start();
    }

	public void stopService()
        throws PelvibexException
    {
        stop();
    }

	public void destroyService()
    {
        destroy();
    }

    public void setLoggerName(String loggerName)
            throws PelvibexException
    {
        // Must run before createService, whose checkServiced step throws NOT_SERVICED while the
        // logger is null; both publish methods also log through it.
        logger = m_logFactory.getLogger(loggerName);
    }

    public void setNotificationBroadCaster(ComponentMBean broadCaster)
    {
        // Replaces the component whose notification support and service name both publish methods
        // use.
        this.broadcaster = broadCaster;
    }

    public synchronized void start ()
            throws PelvibexException
    {
        // Accepts 6, set by createService, or 0, set by stop; from -1 or 5 it throws
        // NOT_STARTABLE, so createService must run first, after destroy too.
        if (state == 3)
        {
            return;
        }
        else if ((state == 6) || (state == 0))
        {
            state = 3;
        }
        else
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "NOT_STARTABLE");
        }
    }

    public synchronized void stop ()
            throws PelvibexException
    {
        // Only state 3 can stop; from -1, 5 or 6 it throws NOT_STOPPABLE.
        if (state == 0)
        {
            return;
        }
        else if ((state == 3))
        {
            state = 0;
        }
        else
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "NOT_STOPPABLE");
        }
    }

    public synchronized void destroy ()
    {
        // Accepts any state and never throws, so repeated calls are harmless.
        if (state == 5)
        {
            return;
        }
        else
        {
            state = 5;
        }
    }

    public synchronized void configure (IConfig config)
            throws PelvibexException
    {
        // A null config also fails the instanceof test and throws INVALID_CONFIG.
        if (!(config instanceof ExEventManagerConfig))
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "INVALID_CONFIG");
        }
        else
        {
            this.config = (ExEventManagerConfig)config;
        }
    }

    public void checkServiced()
            throws PelvibexException
    {
        if (logger == null)
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "NOT_SERVICED");
        }
    }

    public synchronized void checkStarted()
            throws PelvibexException
    {
        if (state != 3)
        {
            throw new PelvibexException(ExEventManagerServiceMBean.class, "NOT_STARTED");
        }
    }

    public synchronized void publish(PelvibexEvent event)
            throws PelvibexException
    {
        // Any timestamp and source the caller set are overwritten with the current time and the
        // broadcaster's service name; synchronization sends one event at a time through this
        // manager.
        event.setTimeStamp(System.currentTimeMillis());
        event.setSource(broadcaster.getServiceName());
        broadcaster.sendNotification(event);
        logger.trace(ExEventManagerServiceMBean.class, "EventManager.EVENT_PUBLISHED", event);
    }

    public synchronized void publish(Notification event)
            throws PelvibexException
    {
        // Unlike the PelvibexEvent overload, sends the notification unchanged.
        broadcaster.sendNotification(event);
        logger.trace(ExEventManagerServiceMBean.class, "EventManager.NOTIFICATION_EVENT_PUBLISHED", event);
    }

    /**
     * Matches the whole type string case-insensitively and returns its flag, so pelvibex.mq.sender
     * gives QUEUE_SENDER_EVENTS, 512; a null type throws NullPointerException. The strings carry
     * the Pelvibex. prefix that PelvibexEvent adds to its type.
     */
    public static int getEventTypeAsInt(String eventType)
    {
    	/* Connection Topic Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.connection.topic"))
    		return TOPIC_CONNECTION_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.subscriber"))
    		return TOPIC_SUBSCRIBER_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.publisher"))
    		return TOPIC_PUBLISHER_EVENTS;
    	
    	/* Topic Destination Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.destination.topic"))
    		return TOPIC_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.cf.topic"))
    		return TCF_EVENTS;
    	
    	/* Queue Connection Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.connection.queue"))
    		return QUEUE_CONNECTION_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.receiver"))
    		return QUEUE_RECEIVER_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.sender"))
    		return QUEUE_SENDER_EVENTS;
    	
    	/* Queue Destination Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.destination.queue"))
    		return QUEUE_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.cf.queue"))
    		return QCF_EVENTS;
 
    	/* Other Events for XA Queue */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.cf.xa-ptp"))
    		return XA_QCF_EVENTS;

    	/* JMS Connection ID Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.connection.id"))
    		return CONNECTION_ID_EVENTS;  
     	
     	/* Common Other Events */
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.memory"))
    		return MEMORY_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.thread"))
    		return THREAD_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.pubsub"))
    		return PUBSUB_EVENTS;
    	if(eventType.equalsIgnoreCase("Pelvibex.mq.ptp"))
    		return PTP_EVENTS;
    	// Unmatched strings give -1, which is not one of the single-bit flags, so callers check
    	// for it before using the result as a mask.
    	return -1;
    }

}

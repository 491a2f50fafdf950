/*
 * Wraps a SocketReadHandlerDefImpl as a managed component. setThreadManager resolves the object
 * name to the thread manager and passes it on. createService sets the log factory and then calls
 * create, which fails with NOT_SERVICED unless the thread manager was already injected. Start,
 * stop and destroy forward directly to the handler, and getResource returns it.
 */
package pelvibex.jms.cm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.tm.IThreadManager;

import javax.management.ObjectName;

public class SocketReadHandlerServiceMBean extends ComponentMBean
{

    public Object getResource()
    {
        return m_sockReadHandler;
    }

	private static final String SCM_FEATURE = "SCM";

	SocketReadHandlerDefImpl m_sockReadHandler ;

    public SocketReadHandlerServiceMBean()
    {
        m_sockReadHandler = new SocketReadHandlerDefImpl();
    }

    public void setThreadManager( ObjectName tmObjName )
    {
        RuntimeMBean	tm = ( RuntimeMBean ) getObject( tmObjName );

        m_sockReadHandler.setThreadManager( (IThreadManager) tm.getResource() );
    }


    public void createService() throws PelvibexException
    {

		m_sockReadHandler.setLogger(m_logFactory);
        // Needs both the logger set on the line above and an earlier setThreadManager call,
        // because create checks both.
        m_sockReadHandler.create();
    }
    public void startService() throws PelvibexException
    {
        m_sockReadHandler.start();
    }

    public void stopService() throws PelvibexException
    {

		m_sockReadHandler.stop();

    }

    public void destroyService()
    {

	 m_sockReadHandler.destroy();
    }
}

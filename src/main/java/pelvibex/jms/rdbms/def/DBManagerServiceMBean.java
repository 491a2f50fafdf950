/*
 * Wraps a DBManager as a managed component. The manager is built in the constructor, then
 * createService loads its DBManagerConfig, configures it and creates it. Later start, stop and
 * destroy calls are passed on only while that config enables RDBMS.
 */
package pelvibex.jms.rdbms.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.rdbms.def.config.DBManagerConfig;
import pelvibex.jms.util.timer.ITimerService;

import javax.management.ObjectName;

public class DBManagerServiceMBean extends ComponentMBean
{
    DBManager m_manager = null;
    DBManagerConfig m_dbConfig;

    public DBManagerServiceMBean()
    {
        super();
        m_manager = new DBManager();
    }

    public Object getResource()
    {
        return m_manager;
    }

    public void setTimerService(ObjectName timerServiceName)
    {
        // The object resolved from this name must be an ITimerService, or the cast throws.
        m_manager.setTimerService((ITimerService) getObject(timerServiceName));
    }

    public void createService() throws PelvibexException
    {
        m_manager.setLogger(m_logFactory);
        // destroyService, startService and stopService all read m_dbConfig, so createService must
        // run first.
        m_dbConfig = (DBManagerConfig) m_configurationManager.loadDMI(DBManagerConfig.class.getName(), m_objectName);

        if (m_dbConfig.isEnableRdbms())
        {
            m_manager.configure(m_dbConfig);
            m_manager.create();
        } else
        {
            throw new PelvibexException("NOT_IN_USE");
        }
    }

    public void destroyService()
    {
        // When RDBMS is disabled, destroy and stop do nothing, while create and start throw
        // NOT_IN_USE.
        if (m_dbConfig.isEnableRdbms()) m_manager.destroy();
    }

    public void startService() throws PelvibexException
    {
        if (m_dbConfig.isEnableRdbms()) m_manager.start();
        else throw new PelvibexException("NOT_IN_USE");
    }

    public void stopService() throws PelvibexException
    {
        if (m_dbConfig.isEnableRdbms()) m_manager.stop();
    }

}

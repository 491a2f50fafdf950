/*
 * Writes a Configs.xml into a temporary conf directory and points a ConfigManager at it. The first
 * test loads config objects by ObjectName and shows values from the file merging with defaults.
 * The second registers an event manager and a notification listener in a component registry with
 * this manager as their configuration source. It publishes notifications and checks that the
 * handler class named in the file receives one only while the listener is running.
 */
package pelvibex.jms.cfgmgr.def2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelvibex.fw.events.def.ExEventManagerServiceMBean;
import com.pelvibex.fw.notiflistener.JMXNotifHandler;
import com.pelvibex.fw.notiflistener.JMXNotifListenerMBean;

import pelvibex.container.ComponentRegistry;
import pelvibex.container.ComponentRegistryImpl;
import pelvibex.jms.cm.SocketReadHandlerTest;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.log.def.config.AppenderConfig;
import pelvibex.jms.log.def.config.Log4JConfig;

public class ConfigManagerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadDMITakesConfigsXmlValuesAndDescriptorDefaults() throws Exception
    {
        File conf = tmp.newFolder("conf");
        // The entry's ObjectName carries an extra type=config key, yet loadDMI with the name
        // without that key returns this entry, as LogLevel 5 shows.
        Files.writeString(new File(conf, "Configs.xml").toPath(),
                "<Container xmlns=\"http://pelvibex.com/types/common\">"
                + "<Log4JConfig ObjectName=\"Test.Logging:Name=a,ServiceType=log4j,type=config\" LogLevel=\"5\">"
                + "<Appender AppenderName=\"console\" AppenderType=\"console\" PrintTarget=\"System.err\"/>"
                + "</Log4JConfig></Container>");
        ConfigManager manager = new ConfigManager();
        manager.setConfigPath(conf.getPath());
        // The config path is set before createService, and loadDMI is called only after both.
        manager.createService();

        Log4JConfig stored = (Log4JConfig) manager.loadDMI(Log4JConfig.class.getName(),
                new ObjectName("Test.Logging:Name=a,ServiceType=log4j"), false);
        // LogLevel and PrintTarget come from the file. AppenderAdditive true and ThresholdLevel 10
        // are absent from the file, so they come from the descriptor defaults.
        assertEquals(5, stored.getLogLevel());
        assertTrue(stored.getAppenderAdditive());
        AppenderConfig appender = (AppenderConfig) stored.getConfig("console");
        assertEquals("console", appender.getAppenderType());
        assertEquals("System.err", appender.getPrintTarget());
        assertEquals(10, appender.getThresholdLevel());

        Log4JConfig defaults = (Log4JConfig) manager.loadDMI(Log4JConfig.class.getName(),
                new ObjectName("Test.Logging:Name=b,ServiceType=log4j"), false);
        // Name b has no entry in the file, so the checked values are all defaults: LogLevel -1,
        // additive true, no appenders.
        assertEquals(-1, defaults.getLogLevel());
        assertTrue(defaults.getAppenderAdditive());
        assertTrue(defaults.getConfigs().isEmpty());
    }

    @Test
    public void notificationOfTheNamedMBeanReachesTheConfiguredHandler() throws Exception
    {
        File conf = tmp.newFolder("conf");
        Files.writeString(new File(conf, "Configs.xml").toPath(),
                "<Container xmlns=\"http://pelvibex.com/types/common\">"
                + "<JMXNotifListenerConfig ObjectName=\"Test:Name=Listener,type=config\">"
                + "<Handler HandlerName=\"audit\" HandlerClassName=\"" + AuditHandler.class.getName() + "\" HandlerObjectName=\"Test:Name=Events\"/>"
                + "</JMXNotifListenerConfig></Container>");
        MBeanServer server = MBeanServerFactory.createMBeanServer();
        ComponentRegistryImpl registry = new ComponentRegistryImpl();
        registry.create();
        // The server is set after create and before any register, so every registration goes to
        // this server, which is released once publishing is done.
        registry.setServer(server);
        registry.register(new ObjectName(ComponentRegistry.name), registry);
        ConfigManager manager = new ConfigManager();
        registry.register(new ObjectName("Test:Name=ConfigurationProvider"), manager);
        manager.setConfigPath(conf.getPath());
        manager.createService();
        ExEventManagerServiceMBean events = new ExEventManagerServiceMBean();
        JMXNotifListenerMBean listener = new JMXNotifListenerMBean();
        registry.register(new ObjectName("Test:Name=Events"), events);
        registry.register(new ObjectName("Test:Name=Listener"), listener);
        // The log factory is the shared LOGGERS object from SocketReadHandlerTest.
        events.setM_logFactory(SocketReadHandlerTest.LOGGERS);
        events.setLoggerName("Test.Events");
        listener.setM_logFactory(SocketReadHandlerTest.LOGGERS);
        // Both components get the manager, then internalCreate and internalStart. Events is set up
        // first, and the listener's handler entry names Test:Name=Events as its source.
        for (ComponentMBean component : new ComponentMBean[] {events, listener})
        {
            component.setConfigurationManager(manager);
            component.internalCreate();
            component.internalStart();
        }
        // Type Test.Audit, source "Test:Name=Events", sequence number 1.
        Notification notification = new Notification("Test.Audit", "Test:Name=Events", 1);
        events.publish(notification);
        // After internalStop, the second notification (sequence 2) is published. The assertion
        // expects only the first, the same instance, so nothing reaches the handler once the
        // listener has stopped.
        listener.internalStop();
        events.publish(new Notification("Test.Audit", "Test:Name=Events", 2));
        MBeanServerFactory.releaseMBeanServer(server);
        assertEquals(Collections.singletonList(notification), AuditHandler.s_received);
    }

    public static class AuditHandler extends JMXNotifHandler
    {
        /**
         * The handler is created from the class name written in Configs.xml, not by the test, so
         * the test can read what it received only through this static list.
         */
        static final List<Notification> s_received = new ArrayList<Notification>();

        public void handleNotification(Notification notification, Object handback)
        {
            s_received.add(notification);
        }
    }
}

package pelvibex.jms.cfgmgr.def2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelvibex.fw.notiflistener.config.DependencyConfig;
import com.pelvibex.fw.notiflistener.config.HandlerConfig;
import com.pelvibex.fw.notiflistener.config.JMXNotifListenerConfig;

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
        Files.writeString(new File(conf, "Configs.xml").toPath(),
                "<Container xmlns=\"http://pelvibex.com/types/common\">"
                + "<Log4JConfig ObjectName=\"Test.Logging:Name=a,ServiceType=log4j,type=config\" LogLevel=\"5\">"
                + "<Appender AppenderName=\"console\" AppenderType=\"console\" PrintTarget=\"System.err\"/>"
                + "</Log4JConfig></Container>");
        ConfigManager manager = new ConfigManager();
        manager.setConfigPath(conf.getPath());
        manager.createService();

        Log4JConfig stored = (Log4JConfig) manager.loadDMI(Log4JConfig.class.getName(),
                new ObjectName("Test.Logging:Name=a,ServiceType=log4j"), false);
        assertEquals(5, stored.getLogLevel());
        assertTrue(stored.getAppenderAdditive());
        AppenderConfig appender = (AppenderConfig) stored.getConfig("console");
        assertEquals("console", appender.getAppenderType());
        assertEquals("System.err", appender.getPrintTarget());
        assertEquals(10, appender.getThresholdLevel());

        Log4JConfig defaults = (Log4JConfig) manager.loadDMI(Log4JConfig.class.getName(),
                new ObjectName("Test.Logging:Name=b,ServiceType=log4j"), false);
        assertEquals(-1, defaults.getLogLevel());
        assertTrue(defaults.getAppenderAdditive());
        assertTrue(defaults.getConfigs().isEmpty());
    }

    @Test
    public void notificationListenerConfigHoldsItsHandlersAndTheirDependencies() throws Exception
    {
        File conf = tmp.newFolder("conf");
        Files.writeString(new File(conf, "Configs.xml").toPath(),
                "<Container xmlns=\"http://pelvibex.com/types/common\">"
                + "<JMXNotifListenerConfig ObjectName=\"Test:Name=Listener,type=config\">"
                + "<Handler HandlerName=\"audit\" HandlerClassName=\"a.AuditHandler\" HandlerObjectName=\"Test:Name=Events\">"
                + "<Dependency DependencyName=\"Store\" DependencyObjectName=\"Test:Name=Store\"/></Handler>"
                + "</JMXNotifListenerConfig></Container>");
        ConfigManager manager = new ConfigManager();
        manager.setConfigPath(conf.getPath());
        manager.createService();

        JMXNotifListenerConfig listener = (JMXNotifListenerConfig) manager.loadDMI(JMXNotifListenerConfig.class.getName(),
                new ObjectName("Test:Name=Listener"), false);
        HandlerConfig handler = (HandlerConfig) listener.getConfig("audit");
        assertEquals("a.AuditHandler", handler.getHandlerClassName());
        assertEquals("Test:Name=Events", handler.getHandlerObjectName());
        DependencyConfig dependency = (DependencyConfig) handler.getConfig("Store");
        assertEquals("Test:Name=Store", dependency.getDependencyObjectName());
    }
}

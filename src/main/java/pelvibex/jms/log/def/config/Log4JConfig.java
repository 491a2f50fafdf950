/*
 * Holds a logger's level and additivity flag plus a set of AppenderConfig children, read from and
 * written to DOM elements. fromXML copies the root element's name and attributes, then builds one
 * AppenderConfig per child element and stores it with putConfig under its appender name. toXML
 * does the reverse: it writes the attributes, an ObjectName attribute and each stored child's own
 * XML. preRegister records the MBean server and name given at registration.
 */
package pelvibex.jms.log.def.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.Config;

import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Log4JConfig extends Config {
    //Specific attribute for logger
    private int logLevel;
    private boolean appenderAdditive;

    public boolean getAppenderAdditive() {
        return appenderAdditive;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setAppenderAdditive(boolean flag) {
        this.appenderAdditive = flag;
    }

    public void setLogLevel(int logLevel) {
        // clamp to the range -1..10
        if (logLevel < -1)
            logLevel = -1;
        else if (logLevel > 10)
            logLevel = 10;

        // For example, 15 is stored as 10, -5 as -1, and 4 stays 4, so the field never holds a
        // value outside -1..10.
        this.logLevel = logLevel;
    }


    /**
     * Keeps the server and name in inherited fields and returns the same name, so registration
     * goes ahead under the name the caller supplied.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        m_mBeanServer = server;
        m_objName = name;

        return m_objName;
    }


    public void fromXML(Element rootElem) throws PelvibexException {
        // The root name is taken from the incoming element rather than fixed, so whatever tag the
        // logger was read from is kept in m_rootElemName.
        m_rootElemName = rootElem.getNodeName();

        setAttrs(rootElem);

        NodeList appenders = rootElem.getChildNodes();
        for (int i = 0; i < appenders.getLength(); i++) {
            AppenderConfig appenderConfig = null;
            Node node = appenders.item(i);
            // Text nodes, such as whitespace between child elements, are skipped here. Other
            // non-element nodes, such as comments, fail the cast below and are skipped after a
            // line on standard output.
            if (node instanceof Text)
                continue;
            Element appenderElem;
            try {
                appenderElem = (Element) node;
            } catch (ClassCastException ex) {
                System.out.println("OBJ::" + node.getClass());
                continue;
            }
            String appenderName = appenderElem.getAttribute("AppenderName");

            // Children named "default_appender" are not turned into appender configs, so they stay
            // out of the stored set and out of later toXML output.
            if (appenderName == null || appenderName.equals("default_appender"))
                continue;

            try {
                appenderConfig = new AppenderConfig();
            } catch (Exception ex) {
                System.err.println("Problem adding Appender for Logger:: " + m_rootElemName);
                return;
            }

            appenderConfig.fromXML(appenderElem);

            // The key is read after fromXML has run, so it is the name the child config parsed for
            // itself.
            putConfig(appenderConfig.getAppenderName(), appenderConfig);
        }
    }

    public Element toXML(Document doc) throws PelvibexException {
        Element elem = doc.createElement(getElemName());

//      Set Object name as a elem attribute
        elem.setAttribute("ObjectName", getObjectName().toString());

        getAttrs(elem);

        for (Iterator i = m_configs.keySet().iterator(); i.hasNext(); ) {
            Config conf = (Config) m_configs.get(i.next());

            // Each stored child writes its own element, so appenders read by fromXML reappear as
            // nested children of the logger element.
            elem.appendChild(conf.toXML(doc));
        }

        return elem;
    }
}

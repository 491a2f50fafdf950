/*
 * Reads and writes one handler's configuration. fromXML passes the handler element to setAttrs and
 * then turns each of its child elements into a DependencyConfig, stored through putConfig under
 * its dependency name. toXML builds the handler element, passes it to getAttrs and appends one
 * child element for each stored dependency. The four handler fields have plain getters and
 * setters.
 */
package com.pelvibex.fw.notiflistener.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.Config;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration of one notification handler: its class, the MBean it listens
 * on and its dependencies ({@link DependencyConfig}, keyed by name).
 */
public class HandlerConfig extends Config
{
    private String handlerName;
    private String handlerClassName;
    private String handlerObjectName;
    private String handlerType;

    public HandlerConfig()
    {
        m_rootElemName = "Handler";
    }

    public String getHandlerName()
    {
        return handlerName;
    }

    public String getHandlerClassName()
    {
        return handlerClassName;
    }

    public String getHandlerObjectName()
    {
        return handlerObjectName;
    }

    public String getHandlerType()
    {
        return handlerType;
    }

    public void setHandlerName(String handlerName)
    {
        this.handlerName = handlerName;
    }

    public void setHandlerClassName(String handlerClassName)
    {
        this.handlerClassName = handlerClassName;
    }

    public void setHandlerObjectName(String handlerObjectName)
    {
        this.handlerObjectName = handlerObjectName;
    }

    public void setHandlerType(String handlerType)
    {
        this.handlerType = handlerType;
    }

    public void fromXML(Element rootElem) throws PelvibexException
    {
        // Taking the name from the element that was read replaces the default "Handler" set by the
        // constructor with whatever element name the document used.
        m_rootElemName = rootElem.getNodeName();

        setAttrs(rootElem);

        NodeList dependencies = rootElem.getChildNodes();
        for (int i = 0; i < dependencies.getLength(); i++)
        {
            Node node = dependencies.item(i);
            // Child nodes also include whitespace text and comments. Only elements are read, and
            // every child element becomes a DependencyConfig, whatever its tag.
            if (!(node instanceof Element))
                continue;
            DependencyConfig dependencyConfig = new DependencyConfig();
            dependencyConfig.fromXML((Element) node);
            // Entries are keyed by dependency name, so the name is read only after fromXML has run
            // on the child.
            putConfig(dependencyConfig.getDependencyName(), dependencyConfig);
        }
    }

    public Element toXML(Document doc) throws PelvibexException
    {
        Element elem = doc.createElement(getElemName());

        getAttrs(elem);

        // Each stored dependency is appended in the key order of m_configs, after getAttrs has run
        // on the handler element.
        for (Iterator i = m_configs.keySet().iterator(); i.hasNext(); )
        {
            Config conf = (Config) m_configs.get(i.next());

            elem.appendChild(conf.toXML(doc));
        }

        return elem;
    }
}

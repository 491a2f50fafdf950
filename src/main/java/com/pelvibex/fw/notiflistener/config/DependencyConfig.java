/*
 * Holds one handler dependency as a dependency name and an MBean object name, and writes it back
 * out as an XML element. HandlerConfig calls the inherited fromXML on each child element of a
 * handler and then stores the object under getDependencyName.
 */
package com.pelvibex.fw.notiflistener.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dependency of a notification handler: the handler's
 * <code>set&lt;DependencyName&gt;(Object)</code> receives the resource of the
 * MBean named by DependencyObjectName.
 */
public class DependencyConfig extends Config
{
    private String dependencyName;
    private String dependencyObjectName;

    public DependencyConfig()
    {
        m_rootElemName = "Dependency";
    }

    public String getDependencyName()
    {
        return dependencyName;
    }

    public String getDependencyObjectName()
    {
        return dependencyObjectName;
    }

    public void setDependencyName(String dependencyName)
    {
        this.dependencyName = dependencyName;
    }

    public void setDependencyObjectName(String dependencyObjectName)
    {
        this.dependencyObjectName = dependencyObjectName;
    }

    public Element toXML(Document doc) throws PelvibexException
    {
        // No child elements are appended here, unlike HandlerConfig.toXML, so the element carries
        // only what getAttrs puts on it.
        Element elem = doc.createElement(getElemName());

        getAttrs(elem);

        return elem;
    }
}

/*
 * Reads and writes the listener's whole configuration. fromXML turns each child element of the
 * root into a HandlerConfig, which in turn reads its own dependencies, and stores it under its
 * handler name. toXML takes the element that super.toXML builds and appends each stored handler's
 * element to it. No constructor sets a root element name here; fromXML takes it from the element
 * it reads.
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
 * Configuration of the notification listener: one {@link HandlerConfig} per
 * handler, keyed by the handler name.
 */
public class JMXNotifListenerConfig extends Config
{
    public void fromXML(Element rootElem) throws PelvibexException
    {
        m_rootElemName = rootElem.getNodeName();

        setAttrs(rootElem);

        NodeList handlers = rootElem.getChildNodes();
        for (int i = 0; i < handlers.getLength(); i++)
        {
            Node node = handlers.item(i);
            if (!(node instanceof Element))
                continue;
            HandlerConfig handlerConfig = new HandlerConfig();
            handlerConfig.fromXML((Element) node);
            putConfig(handlerConfig.getHandlerName(), handlerConfig);
        }
    }

    public Element toXML(Document doc) throws PelvibexException
    {
        // Unlike the handler and dependency configs, the outer element comes from the base class's
        // toXML rather than being created here and passed to getAttrs.
        Element elem = super.toXML(doc);

        for (Iterator i = m_configs.keySet().iterator(); i.hasNext(); )
        {
            Config conf = (Config) m_configs.get(i.next());

            elem.appendChild(conf.toXML(doc));
        }

        return elem;
    }
}

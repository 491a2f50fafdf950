/*
 * Client-side connector that hands its environment map and an optional service URL to the
 * Connector base; the single-argument form passes a null URL.
 */
package pelvibex.jmx.connector.impl.jms.client;

import pelvibex.jmx.connector.impl.abstractimpl.client.Connector;

import java.net.MalformedURLException;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

public class JMSConnector extends Connector {
    public JMSConnector(Map environment, JMXServiceURL url) throws MalformedURLException {
        super(environment, url);
    }

    public JMSConnector(Map environment) throws MalformedURLException {
        this(environment, null);
    }
}

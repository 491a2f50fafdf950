/*
 * Carries settings for the RMI connector on top of the inherited Config; the server port and
 * interceptor class name are stored and read back unchanged through paired setters and getters.
 */
package pelvibex.jmx.connector.rmi.config;

import pelvibex.jms.config.Config;

public class RmiConnectorConfig extends Config {

    private String ifName;
    private int rmiServerPort;
    private int intValue;
    private String interceptorClassName;

    public int getRMIServerPort(){
        return rmiServerPort;
    }

    public String getInterceptorClassName() {
        return interceptorClassName;
    }

    public void setRMIServerPort(int rmiServerPort) {
        this.rmiServerPort = rmiServerPort;
    }

    public void setInterceptorClassName(String interceptorClassName) {
        this.interceptorClassName = interceptorClassName;
    }
}

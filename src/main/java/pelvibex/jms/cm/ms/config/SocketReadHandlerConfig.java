/*
 * Holds the settings for the socket read handler of the MS connection manager: how many handlers
 * to run and a handler definition string, each with a default that its setter replaces.
 */
package pelvibex.jms.cm.ms.config;

import pelvibex.jms.config.Config;

public class SocketReadHandlerConfig extends Config {
    private static final String CONNECTION_MANAGER_TYPE = "MS";

    private int numHandler = 1;

    private String handlerDef = "pelvibex.jms.cm.def";

    public String getConnectionManagerType() {
        return CONNECTION_MANAGER_TYPE;
    }

    public int getNumHandler() {
        return numHandler;
    }

    public String getHandlerDef() {
        return handlerDef;

    }

    public void setNumHandler(int n) {
        numHandler = n;
    }

    public void setHandlerDef(String h) {
        handlerDef = h;
    }
}

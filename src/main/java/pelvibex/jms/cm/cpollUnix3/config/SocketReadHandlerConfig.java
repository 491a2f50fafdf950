/*
 * Holds configuration for a connection manager whose type is always the fixed string "CPOLL3",
 * plus a mutable control-socket port that defaults to 2222; toString renders both values as one
 * bracketed line.
 */
package pelvibex.jms.cm.cpollUnix3.config;

import pelvibex.jms.config.Config;

public class SocketReadHandlerConfig extends Config
{
    private static final String CONNECTION_MANAGER_TYPE = "CPOLL3";
    /**
     * Defaults to 2222 until setControlSocketPort replaces it; any int is accepted, with no range
     * check.
     */
    private int controlSocketPort = 2222;

    public String getConnectionManagerType() {
        return CONNECTION_MANAGER_TYPE;
    }

    public int getControlSocketPort() {
        return controlSocketPort;
    }

    public void setControlSocketPort(int controlSocketPort) {
        this.controlSocketPort = controlSocketPort;
    }

    public String toString()
    {
        StringBuffer buffer=new StringBuffer();
        buffer.append("[");

        buffer.append("ConnectionManagerType = ");
        buffer.append(CONNECTION_MANAGER_TYPE);
        buffer.append(" , ");

        buffer.append("ControlSocketPort = ");
        buffer.append(controlSocketPort);

        buffer.append("]");
        return buffer.toString();

    }
}

/*
 * Holds the CPOLL2 connection manager settings: a fixed type name, an fd set size that defaults to
 * 1024 and a control socket port that defaults to 2222, both changeable through their setters.
 */
package pelvibex.jms.cm.cpollUnix2.config;

import pelvibex.jms.config.Config;

public class SocketReadHandlerConfig extends Config
{
	private static final String CONNECTION_MANAGER_TYPE="CPOLL2";
	private int fdSetSize = 1024;
	private int controlSocketPort = 2222;

	public SocketReadHandlerConfig()
	{
	}

	public String getConnectionManagerType()
	{
		return CONNECTION_MANAGER_TYPE;
	}
	public int getFDSetSize()
	{
		return fdSetSize;
	}
	public int getControlSocketPort()
	{
		return controlSocketPort;
	}
	public void setFDSetSize(int size)
	{
		fdSetSize=size;
	}
	public void setControlSocketPort(int port)
	{
		controlSocketPort=port;
	}
	/**
	 * With the defaults this yields "[ConnectionManagerType = CPOLL2 , FDSetSize = 1024 ,
	 * ControlSocketPort = 2222]".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("ConnectionManagerType = ");
		sb.append(CONNECTION_MANAGER_TYPE);
		sb.append(" , ");
		sb.append("FDSetSize = ");
		sb.append(fdSetSize);
		sb.append(" , ");
		sb.append("ControlSocketPort = ");
		sb.append(controlSocketPort);
		sb.append("]");
		return sb.toString();
	}
}

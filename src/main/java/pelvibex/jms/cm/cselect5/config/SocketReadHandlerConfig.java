package pelvibex.jms.cm.cselect5.config;

import pelvibex.jms.config.Config;

/**
 * Holds configuration information for the CSEL socket read handler.
 */

public class SocketReadHandlerConfig extends Config
{
	private final static String CONNECTION_MANAGER_TYPE = "CSEL";
	
	/**
	 * Size of the descriptor set used by the handler.
	 */
	private int fdSetSize = 1024;
	/**
	 * Defaults that apply until the setters override them: 1024 descriptors, control port 2222 and
	 * dummy port 2223.
	 */
	private int controlSocketPort = 2222;
	private int dummySocketPort = 2223;

	public SocketReadHandlerConfig() {
		super();
	}
	

	/**
	 * Retrieves the connection manager type.
	 * 
	 * @return the connection manager type, always "CSEL".
	 */
	public String getConnectionManagerType() {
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

	public int getDummySocketPort()
	{
		return dummySocketPort;
	}

	  /**
	   * Setters store the value as given, with no range check. Zero or negative values are kept.
	   */
	  public void setFDSetSize(int fdSetSize) {
		this.fdSetSize = fdSetSize;
	  }

	  public void setControlSocketPort(int controlSocketPort) {
	  this.controlSocketPort = controlSocketPort;
	  }

	  public void setDummySocketPort(int dummySocketPort) {
	  this.dummySocketPort = dummySocketPort;
	  }

	/**
	 * returns info about the configuration of the
	 * <code>SocketReadHandlerImpl</code>
	 */
	public String toString() {
		// With the defaults this yields "[ConnectionManagerType = CSEL , FDSetSize = 1024 ,
		// ControlSocketPort = 2222 , DummySocketPort = 2223]".
		StringBuffer buffer = new StringBuffer();

		buffer.append("[");
		buffer.append("ConnectionManagerType = ");
		buffer.append(CONNECTION_MANAGER_TYPE);
		buffer.append(" , ");
		
		buffer.append("FDSetSize = ");
		buffer.append(fdSetSize);
		buffer.append(" , ");
		buffer.append("ControlSocketPort = ");
		buffer.append(controlSocketPort);
		buffer.append(" , ");
		buffer.append("DummySocketPort = ");
		buffer.append(dummySocketPort);
		buffer.append("]");

		return buffer.toString();
	}

}

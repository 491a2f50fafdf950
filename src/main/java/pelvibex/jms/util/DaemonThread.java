/*
 * Thread marked daemon when built, so it never keeps the JVM running.
 */
package pelvibex.jms.util;

public class DaemonThread extends Thread
{
	public DaemonThread()
	{
		this.setDaemon(true);
	}
}

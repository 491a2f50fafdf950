package pelvibex.jms.events.system;

import com.pelvibex.fw.events.PelvibexEvent;

import pelvibex.jms.common.PelvibexException;

/**
 * Implemented by the services that report their current figures
 * (threads, memory) as an event.
 */
public interface IDataMonitor
{
    /**
     * A failure to collect the figures is reported as a PelvibexException.
     */
    public PelvibexEvent getData() throws PelvibexException;
}

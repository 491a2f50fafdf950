/*
 * Reports JVM heap usage as a memory event and gets its logger from a factory; the service create
 * and destroy hooks do nothing.
 */
package pelvibex.jms.mm.def1;

import com.pelvibex.fw.events.PelvibexEvent;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.events.system.JMSMemoryEvent;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.mm.IMemoryManager;

public class MemoryManagerImpl extends DefaultComponent implements IMemoryManager{
	
	IPelvibexLogger memoryManagerLogger;
	
	/**
	 * Each call takes a fresh Runtime snapshot, and consumed memory is total minus free, so 256 MB
	 * total with 64 MB free gives 192 MB consumed.
	 */
	public PelvibexEvent getData() {
		JMSMemoryEvent jmsMemoryEvent = new JMSMemoryEvent(this);
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long consumedMemory = totalMemory - freeMemory;
		jmsMemoryEvent.setTotalMemory(totalMemory);
		jmsMemoryEvent.setConsumedMemory(consumedMemory);
		jmsMemoryEvent.setFreeMemory(freeMemory);
		return jmsMemoryEvent;
	}

	public void setLogger(IPelvibexLoggerFactory logFactory) throws PelvibexException
	{
		memoryManagerLogger = logFactory.getLogger("Pelvibex.FMQ.Services.MemoryManager");
	}
	
	public synchronized void createService()throws PelvibexException{
	}
	
	public synchronized void destroyService(){
	}
	
}

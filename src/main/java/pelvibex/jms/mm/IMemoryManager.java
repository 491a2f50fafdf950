/*
 * Memory monitor contract whose byte constants rank consumption from LOW (0) up to CRUNCH (3).
 */
package pelvibex.jms.mm;

import pelvibex.jms.events.system.IDataMonitor;

public interface IMemoryManager extends IDataMonitor{
	public static final int DEFAULT_MEMORY_CONSUMPTION_PERCENTAGE_THRESHOLD = 60;
	public static final byte CRUNCH_MEMORY_CONSUMPTION = 3;
	public static final byte APPROACHING_CRUNCH_MEMORY_CONSUMPTION = 2;
	public static final byte MEDIUM_MEMORY_CONSUMPTION = 1;
	public static final byte LOW_MEMORY_CONSUMPTION = 0;
}

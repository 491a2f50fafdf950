/*
 * Callback through which a component reacts to a reported memory-consumption level.
 */
package pelvibex.jms.mm;

public interface IMemoryConsumer {
	public void gc(byte memoryConsumption);
}

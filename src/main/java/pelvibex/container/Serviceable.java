/*
 * Declares one callback that hands a component the ComponentRegistry.
 */
package pelvibex.container;

public interface Serviceable {
	
	public void service(ComponentRegistry registry) throws Exception;
}

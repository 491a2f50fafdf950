package pelvibex.jms.component.lifecycle;

/**
 * The names of the life cycle states, indexed by state number:
 * 0 stopped, 1 stopping, 2 starting, 3 started, 4 failed, 5 destroyed,
 * 6 created, 7 unregistered, 8 registered.
 */
public interface LifeCycleConstants {

	/**
	 * A state number is the index into this array, so new states must go at the end.
	 */
	String[] states = {"Stopped", "Stopping", "Starting", "Started", "Failed",
			"Destroyed", "Created", "Unregistered", "Registered"};
}

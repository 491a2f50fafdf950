/*
 * Callback pair receiving a component, typed as Object, on creation and deletion.
 */
package pelvibex.jms.component.lifecycle;

public interface LifeCycleEventsListener {

	public void onCreation(Object component);

	public void onDeletion(Object component);

}

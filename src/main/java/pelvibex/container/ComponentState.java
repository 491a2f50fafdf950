/*
 * Instance constants numbered 1 to 6 with a mutable STATE; the numbering differs from
 * ComponentInfo.
 */
package pelvibex.container;

public class ComponentState {
	public final int NEWBORN = 1;
	public final int STARTING = 2;
	public final int STARTED = 3;
	public final int STOPPING = 4;
	public final int STOPPED = 5;
	public final int FAILED = 6;
	
	public int STATE;
}

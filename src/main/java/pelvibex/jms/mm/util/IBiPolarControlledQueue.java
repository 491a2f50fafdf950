/*
 * Two-sided queue contract: push, forcePush, top and the one-argument pop and clear target the
 * primary or secondary side, while the no-argument pop, clear and the size getters cover both
 * sides.
 */
package pelvibex.jms.mm.util;

import pelvibex.jms.util.IMeasureableResource;

public interface IBiPolarControlledQueue{
	public void forcePush(IMeasureableResource res,boolean isPrimary);
	public boolean push(IMeasureableResource obj,boolean isPrimary);
	public Object pop();
	public Object pop(boolean isPrimary);
	public int getSize();
	public int getBufferSize();
	public Object top(boolean isPrimary);
	public void clear();
	public void clear(boolean isPrimary);
	public void close();
}

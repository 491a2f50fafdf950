/*
 * A unit of work; workers call execute on pooled threads.
 */
package pelvibex.jms.jm;

import pelvibex.jms.common.PelvibexException;

public interface PelvibexJob
{
    public void execute() throws PelvibexException;
    public void cancel();
    public int getSize();
}

/*
 * Runs a thread manager through create, start, stop and destroy, then does it all again on the
 * same instance, which must report no threads on the second start.
 */
package pelvibex.jms.tm.def;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThreadManagerImplTest
{
    @Test
    public void managerCanBeCreatedAgainAfterDestroy() throws Exception
    {
        ThreadManagerImpl manager = new ThreadManagerImpl();
        manager.create();
        manager.start();
        manager.stop();
        manager.destroy();

        manager.create();
        manager.start();
        assertEquals(0, manager.getNoOfThreads());
        manager.stop();
        manager.destroy();
    }
}

package pelvibex.jms.jmx;

import java.io.IOException;

/**
 * Implemented by Objects that will perform the necessary initialization
 * work when <code>refresh()</code> is called.
 */
public interface Refreshable
{
    /**
     * Refresh the ManagedObject.
     *
     * @exception IOException in case ManageObject cannot be initialized.
     */
    void refresh() throws IOException;
}

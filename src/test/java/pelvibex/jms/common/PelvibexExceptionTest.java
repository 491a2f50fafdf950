/*
 * Checks how PelvibexException builds getMessage: the error code, " :: ", then the text. The text
 * comes from a resource bundle with the arguments filled in, or else is the key followed by the
 * arguments in braces.
 */
package pelvibex.jms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

import com.pelvibex.util.I18NUtil;

public class PelvibexExceptionTest
{
    @Test
    public void messageComesFromTheBundleOfTheClassPackage()
    {
        PelvibexException e = new PelvibexException(I18NUtil.class, "ALREADY_EXISTS",
                "EXC_ALREADY_EXISTS", "Realm", "user", "admin");
        assertEquals("ALREADY_EXISTS :: Realm: user 'admin' already exists", e.getMessage());
        assertEquals("ALREADY_EXISTS", e.getErrorCode());
    }

    @Test
    public void keyAndArgumentsAreTheMessageWhenNoBundleHasTheKey()
    {
        IOException cause = new IOException("disk full");
        // No bundle has this key, so the text is the key alone. The cause is kept as the linked
        // exception and adds nothing to the message.
        PelvibexException e = new ResourceExhaustedException(PelvibexExceptionTest.class,
                "THREAD_CREATION_FAILURE", "Failed_to_create_new_kernel_thread", cause);
        assertEquals("THREAD_CREATION_FAILURE :: Failed_to_create_new_kernel_thread", e.getMessage());
        assertEquals("THREAD_CREATION_FAILURE", e.getErrorCode());
        assertSame(cause, e.getLinkedException());

        // The arguments are appended in braces, separated by comma and space, with the Integer
        // printed as 2001.
        e = new UnsuccessfulOperationException(PelvibexExceptionTest.class, "CONNECT_FAILED",
                "No_route_to", "localhost", Integer.valueOf(2001));
        assertEquals("CONNECT_FAILED :: No_route_to {localhost, 2001}", e.getMessage());
    }
}

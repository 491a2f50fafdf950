package pelvibex.jms.realm.principal.unix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.security.acl.Group;
import java.util.Collections;

import org.junit.Test;

import pelvibex.jms.realm.principal.ldap2.LdapRealmTest;
import pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig;

/**
 * The realm on the users of the operating system: Unix through the check_user program of
 * stubs/realm/unix.
 */
public class SystemRealmTest
{
    /**
     * Returns the exit code; inheritIO shows the command's output in the test log.
     */
    private static int run(String... command) throws Exception
    {
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void unixRealmListsAndAuthenticatesASystemUser() throws Exception
    {
        assumeTrue("useradd needs root", "root".equals(System.getProperty("user.name")));
        // the realm's admin is a system user: the realm cannot create users
        boolean admin = run("useradd", "-M", "admin") == 0;
        assertEquals(0, run("groupadd", "rltestg"));
        try
        {
            // The hash is SHA-512 crypt. The space in "pw 1" checks that the password survives the
            // trip through check_user.
            assertEquals(0, run("sh", "-c", "useradd -G rltestg -p \"$(openssl passwd -6 'pw 1')\" rltest"));
            PrincipalManagerConfig config = new PrincipalManagerConfig();
            config.setPath(new File("stubs/realm/unix").getAbsolutePath());
            PrincipalManagerImpl users = new PrincipalManagerImpl();
            users.setLogger(LdapRealmTest.LOGGERS);
            users.configure(config);
            users.create();
            users.start();
            assertTrue(Collections.list(users.getUserNames()).contains("rltest"));
            assertTrue(users.authenticateUser("rltest", "pw 1"));
            assertFalse(users.authenticateUser("rltest", "pw"));
            assertFalse(users.authenticateUser("nosuchuser", "pw 1"));
            Group group = users.getGroup("rltestg");
            assertTrue(Collections.list(users.getGroupsForPrincipal("rltest")).contains(group));
        }
        finally
        {
            // Exit codes are ignored so one failed removal still runs the others.
            run("sh", "-c", "userdel rltest; groupdel rltestg" + (admin ? "; userdel admin" : ""));
        }
    }
}

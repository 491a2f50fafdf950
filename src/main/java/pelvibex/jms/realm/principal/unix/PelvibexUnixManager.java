package pelvibex.jms.realm.principal.unix;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstraction of the unix operations. Users and groups are queried and
 * authenticated by running the check_user program.
 */

class PelvibexUnixManager implements RealmErrorCodes
{

    /**
     * Directory used to find check_user when the configuration gives no path.
     */
    private static final String CURRENT_DIR = ".";

    protected IPelvibexLoggerFactory logger;

    IPelvibexLogger loggerRealm;

    private PrincipalManagerConfig config;

    private String checkUserPath;

    private BufferedReader reader;

    private Runtime runtime;

    private Process process;

    private String cachedValue, cachedName;

    private StringTokenizer strtok;

    private String command;


    /**
     * This function is to provide logger instance to the realm.
     *
     * @param logger IPelvibexLoggerFactory to be used by the realm to log messages.
     * @exception PelvibexException if the logger cannot be obtained.
     * @see pelvibex.jms.log.IPelvibexLogger
     */
    public void setLogger(IPelvibexLoggerFactory logger)
            throws PelvibexException
    {
        this.logger = logger;
        loggerRealm = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    public void setConfig(PrincipalManagerConfig config)
    {
        this.config = config;
    }

    /**
     * Resolves the path of the check_user program from the configuration,
     * defaulting to the current directory.
     *
     * @see pelvibex.jms.realm.principal.unix
     */
    public void create()
            throws PelvibexException
    {

        String path = config.getPath();
        if (path == null)
        {
            path = CURRENT_DIR;
            loggerRealm.trace(PelvibexUnixManager.class, "trace.PelvibexUnixManager.create.toBeFilled0");

        }
        // The path is joined with "/"; for example, a path of /opt/bin gives /opt/bin/check_user.
        checkUserPath = path + "/check_user";
    }

    /**
     * Does nothing.
     */
    public void destroy()
    {

    }

    /**
     * This function returns the names of all users in the system.
     *
     * @return array of the user names; the last element is null.
     * @see java.security.Principal
     */
    String[] getUserNames()
            throws PelvibexException
    {
        // Mode 1 lists users. Only the first output line is read and then split on whitespace.
        command = checkUserPath + " 1 ";
        Vector v = runCommand(command);
        // The extra slot leaves a trailing null that callers use as the end marker. For example, 3
        // names give an array of length 4 with str[3] null.
        String str[] = new String[v.size() + 1];

        v.copyInto(str);
        return str;
    }

    /**
     * This function returns the names of all groups in the system, including everyone.
     *
     * @return array of the group names; the last element is null.
     * @see java.security.acl.Group
     */
    String[] getGroupNames()
            throws PelvibexException
    {
        command = checkUserPath + " 2 ";
        Vector v = runCommand(command);
        // everyone is added after the names from check_user, so it is always the last real entry.
        v.addElement("everyone");

        String str[] = new String[v.size() + 1];

        v.copyInto(str);
        return str;
    }

    String[] getGroupsForUser(String username)
            throws PelvibexException
    {
        int i = 0, j = 0, k = 0;
        String grouparray[] = new String[30];
        String grouparray2[];
        String names[];
        names = getGroupNames();
        String memberarray[];
        // Stops at the trailing null from getGroupNames.
        for (i = 0; i < names.length && names[i] != null; i++)
        {
            memberarray = getMembersForGroup(names[i]);
            // memberarray also ends in null. username.equals(null) is false, so the null slot
            // never matches, but username itself must be non-null.
            for (j = 0; j < memberarray.length; j++)
            {
                if (username.equals(memberarray[j]))
                {
                    grouparray[k] = names[i];
                    k++;
                }
            }
        }
        // Trims the result to the k matches. Unlike the other name arrays, this one has no null
        // end marker.
        grouparray2 = new String[k];
        for (i = 0; i < k; i++)
            grouparray2[i] = grouparray[i];

        return grouparray2;
    }

    /**
     * returns the members of the group; the last element is null.
     */
    String[] getMembersForGroup(String groupname)
            throws PelvibexException
    {
        if (groupname != "everyone")
            command = checkUserPath + " 3 " + groupname;
        else
        {
            // Every user is a member of everyone, so mode 1, which lists all users, is reused.
            command = checkUserPath + " 1 ";
        }

        Vector v = runCommand(command);
        String str[] = new String[v.size() + 1];
        v.copyInto(str);

        return str;
    }


    /**
     * This function validates the username-password pair, authenticates the
     * users with the system.
     */

    boolean authenticate(String username, String password)
            throws PelvibexException
    {
        Vector v = null;

        try
        {
            // passed as separate arguments so that spaces in the input cannot add arguments
            v = runCommand(new String[]{checkUserPath, "5", username, password});
        }
        catch (Exception e)
        {

            // Every failure, including an IOException from starting the program, is reported under
            // the same authentication error code.
            throw new PelvibexException(PelvibexUnixManager.class, "UNIX_AUTHENTICATION_PROCESS_FAILED", "PelvibexUnixManager.authenticate.toBeFilled0");

        }
        // Only a first output token of exactly "Authenticated" counts as success.
        if (!"Authenticated".equals(v.elementAt(0)))
        {
            return false;
        }

        return true;
    }

    /**
     * Not supported; always throws.
     *
     * @exception PelvibexException always.
     */
    boolean addUserToGroup(String username, String name2)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    /**
     * Not supported; always throws.
     *
     * @exception PelvibexException always.
     */
    boolean removeUserFromGroup(String username, String groupname)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    boolean createUser(String name, String pwd)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    boolean removeUser(String username)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    boolean createGroup(String groupname)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    boolean removeGroup(String groupname)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    boolean changePassword(String username, String oldpwd, String newpwd)
            throws PelvibexException
    {
        throw new PelvibexException(PelvibexUnixManager.class, "UNIX_UNSUPPORTED_METHOD");
    }

    /**
     * Splits the command on whitespace and runs it.
     */
    private Vector runCommand(String command) throws PelvibexException
    {
        // Splits on whitespace, so no argument can contain a space. Use the array overload when
        // one might.
        StringTokenizer tokens = new StringTokenizer(command);
        String[] cmdarray = new String[tokens.countTokens()];
        for (int i = 0; i < cmdarray.length; i++)
            cmdarray[i] = tokens.nextToken();
        return runCommand(cmdarray);
    }

    /**
     * Runs the command and returns the whitespace separated tokens of the
     * first line of its output.
     */
    private Vector runCommand(String[] cmdarray) throws PelvibexException
    {
        Vector vect = new Vector();
        try
        {
            runtime = Runtime.getRuntime();
            // Each array element is passed as a separate argument, with no shell in between.
            process = runtime.exec(cmdarray);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line of output is read; any further lines are ignored.
            String str = reader.readLine();
            // When there is no output, an empty vector is returned.
            if (str != null)
            {
                strtok = new StringTokenizer(str);

                while (strtok.hasMoreTokens())
                    vect.addElement(strtok.nextToken());
            }
        }
        catch (IOException ioe)
        {
            // Failure to start the program also arrives here as an IOException.
            throw new PelvibexException(PelvibexUnixManager.class, "UNIX_PROCESS_EXECUTE_ERROR", "PelvibexUnixManager.runProcess.toBeFilled1");
        }

        return vect;
    }
}

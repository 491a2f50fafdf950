/*
 * Checks JMX login credentials by calling authenticateUser(String, String) reflectively on
 * whatever realm manager object was injected. On success it returns a read-only Subject holding a
 * JMXPrincipal for the user; every failure surfaces as a SecurityException.
 */
package pelvibex.jms.jmx.authenticator;

import java.lang.reflect.Method;
import java.util.Collections;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * Authenticates JMX connections ({user, password}) against the realm manager
 * component given by setRealmManager. Without a realm manager every
 * connection is refused.
 */
public class FMQJmxAuthenticator implements JMXAuthenticator
{
    private Object m_realmManager;

    public void setRealmManager(Object realmManager)
    {
        m_realmManager = realmManager;
    }

    public Subject authenticate(Object credentials)
    {
        if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2)
            throw new SecurityException("Credentials must be a String[] {user, password}");
        String user = ((String[]) credentials)[0];
        if (m_realmManager == null)
            throw new SecurityException("No realm manager to authenticate user " + user);

        boolean authenticated;
        try
        {
            // Looked up on each call, so any object with a public authenticateUser(String, String)
            // method works; a missing method ends in the catch below.
            Method method = m_realmManager.getClass().getMethod("authenticateUser", new Class[]{String.class, String.class});
            // Only a returned Boolean.TRUE counts; false, null or a non-Boolean result all lead to
            // the failure below.
            authenticated = Boolean.TRUE.equals(method.invoke(m_realmManager, (Object[]) credentials));
        }
        catch (Exception e)
        {
            throw (SecurityException) new SecurityException("Unable to authenticate user " + user).initCause(e);
        }
        if (!authenticated)
            throw new SecurityException("Authentication failed for user " + user);
        return new Subject(true, Collections.singleton(new JMXPrincipal(user)), Collections.EMPTY_SET, Collections.EMPTY_SET);
    }
}

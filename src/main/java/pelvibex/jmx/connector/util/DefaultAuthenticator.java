/*
 * Authenticates by accepting a Subject passed directly as the credentials.
 */
package pelvibex.jmx.connector.util;

import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

public class DefaultAuthenticator implements JMXAuthenticator{

    public Subject authenticate(Object credentials){
        Subject subject = null;
        // Any other credentials, including null, produce a null Subject.
        if(credentials instanceof Subject){
            subject = (Subject)credentials;
        }
        return subject;
    }

}

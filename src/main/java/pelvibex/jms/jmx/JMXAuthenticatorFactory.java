/*
 * Loads a JMXAuthenticator by class name through reflection and creates it with its no-argument
 * constructor. Any failure, such as a missing class or the wrong type, is wrapped in a
 * PelvibexException.
 */
package pelvibex.jms.jmx;

import pelvibex.jms.common.PelvibexException;

import javax.management.remote.JMXAuthenticator;

public class JMXAuthenticatorFactory
{
    public static JMXAuthenticator createAuthenticator(String className) throws PelvibexException
    {
        try
        {
            Class componentClass = Class.forName(className);
            return (JMXAuthenticator)componentClass.newInstance();
        }
        catch(Exception e)
        {
            throw  new PelvibexException(JMXAuthenticatorFactory.class,"JMXAuthenticatorFactory.err.1",(Object)className, e);
        }

    }
}

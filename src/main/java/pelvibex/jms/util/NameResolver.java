package pelvibex.jms.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import pelvibex.jms.common.PelvibexException;

/**
 * Builds the JMX names under which the services register their parts.
 */
public class NameResolver
{
    /**
     * Returns <code>domain:Name=name,ServiceType=type</code>, the name of the
     * logger of the component <code>name</code>.
     */
    public static ObjectName getLoggerObjectName(String domain, String name, String type) throws PelvibexException
    {
        try
        {
            // Domain "D", name "Q1" and type "Logger" give "D:Name=Q1,ServiceType=Logger". Values
            // are not quoted, so a comma, colon or equals sign in one makes the name malformed.
            return new ObjectName(domain + ":Name=" + name + ",ServiceType=" + type);
        } catch (MalformedObjectNameException e)
        {
            throw new PelvibexException(NameResolver.class, UtilErrorCodes.INVALID_ARGUMENTS_ERROR, e);
        }
    }
}

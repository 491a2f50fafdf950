/*
 * Stand-in for the java.security.acl package that the JDK removed in Java 14;
 * only the members the realm calls. Loaded with -Xbootclasspath/a.
 */
package java.security.acl;

public class LastOwnerException extends Exception
{
    public LastOwnerException()
    {
    }
}

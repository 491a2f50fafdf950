/*
 * Stand-in for the java.security.acl package that the JDK removed in Java 14;
 * only the members the realm calls. Loaded with -Xbootclasspath/a.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * The JDK's AclEntry also declares removePermission, checkPermission and clone, which this stub
 * leaves out.
 */
public interface AclEntry extends Cloneable
{
    public boolean setPrincipal(Principal user);

    public Principal getPrincipal();

    public void setNegativePermissions();

    public boolean isNegative();

    public boolean addPermission(Permission permission);

    public Enumeration permissions();
}

/*
 * Stand-in for the java.security.acl package that the JDK removed in Java 14;
 * only the members the realm calls. Loaded with -Xbootclasspath/a.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * The JDK's Acl also declares getPermissions, checkPermission and toString, which this stub leaves
 * out.
 */
public interface Acl extends Owner
{
    public void setName(Principal caller, String name) throws NotOwnerException;

    public String getName();

    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public Enumeration entries();
}

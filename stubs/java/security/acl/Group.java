/*
 * Stand-in for the java.security.acl package that the JDK removed in Java 14;
 * only the members the realm calls. Loaded with -Xbootclasspath/a.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal
{
    public boolean addMember(Principal user);

    public boolean removeMember(Principal user);

    public boolean isMember(Principal member);

    public Enumeration members();
}

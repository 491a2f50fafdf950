/*
 * Contract for the top-level ACL container: an ordered list of IACL objects with the same access
 * and replacement operations as IACL.
 */
package pelvibex.jms.realm.acl.xml.config;

import java.util.Enumeration;
import java.util.Vector;

public interface IAclManager 
{
    void addACL(IACL Acl);
    int getACLCount();
    void setACLs(Vector acl);
    IACL[] getACLs();
    void setACLs(IACL[] acl);
    Enumeration getACLElements();
    IACL getACLAt(int i);
    void insertACLAt(IACL Acl, int i);
    void setACLAt(IACL Acl, int i);
    boolean removeACL(IACL Acl);
    void removeACLAt(int i);
    void removeAllACLs();
}

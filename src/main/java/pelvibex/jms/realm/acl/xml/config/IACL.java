/*
 * Contract for a named ACL holding an ordered list of IAclEntry objects, with whole-list
 * replacement, indexed access and removal.
 */
package pelvibex.jms.realm.acl.xml.config;

import java.util.Enumeration;
import java.util.Vector;

public interface IACL 
{
    String getName();
    void setName(String name);
    void addAclEntry(IAclEntry o);
    int getAclEntryCount();
    /**
     * This overload and the array overload both replace the entire list rather than appending to
     * it.
     */
    void setAclEntrys(Vector aclEntry);
    IAclEntry[] getAclEntrys();
    void setAclEntrys(IAclEntry[] aclEntry);
    Enumeration getAclEntryElements();
    IAclEntry getAclEntryAt(int i);
    void insertAclEntryAt(IAclEntry o, int i);
    void setAclEntryAt(IAclEntry o, int i);
    boolean removeAclEntry(IAclEntry o);
    void removeAclEntryAt(int i);
    void removeAllAclEntrys();
}

/*
 * Holds one named access control list: a name, kept wrapped in a StringWrapper and read back
 * through getRecursiveValue, and an ordered Vector of IAclEntry objects. The entry list can be
 * replaced wholesale or set to null. While it is null, the getters return null or 0,
 * removeAclEntry returns false, and every add, insert, set and remove call does nothing. So after
 * setAclEntrys(null), entries can be added again only after a non-null list is set.
 */
package pelvibex.jms.realm.acl.xml.config;

import pelvibex.jms.config.ComplexConfig;
import pelvibex.jms.util.StringWrapper;

import java.util.Enumeration;
import java.util.Vector;

public class ACL extends ComplexConfig implements IACL 
{
    public StringWrapper _Name = null;
    /**
     * Starts as an empty Vector, so addAclEntry works on a fresh instance; it becomes null only
     * when a setter is passed null.
     */
    public Vector _AclEntry = new Vector();

    public String getName() {
        return _Name == null ? null : _Name.getRecursiveValue();
    }

    public int getAclEntryCount() {
        return _AclEntry == null ? 0 : _AclEntry.size(); 
    }

    public IAclEntry[] getAclEntrys() {
        if (_AclEntry == null) {
            return null;
        }

        // setAclEntrys(Vector) does not check element types, so an element that is not an
        // IAclEntry makes copyInto throw ArrayStoreException here.
        IAclEntry[] ret = new IAclEntry[_AclEntry.size()];
        _AclEntry.copyInto(ret);
        return ret;
    }

    public Enumeration getAclEntryElements() {
        return _AclEntry ==null ? null:_AclEntry.elements();
    }

    public IAclEntry getAclEntryAt(int i) {
        // Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector, and a
        // non-IAclEntry element fails the cast.
        return _AclEntry == null ? null : (IAclEntry)_AclEntry.elementAt(i);
    }

    public void setName(String name) {
        this._Name = name == null ? null : new StringWrapper(name);
    }

    public void setAclEntrys(Vector aclEntrys) {
        if (aclEntrys == null){
            this._AclEntry = null;
            return;
        }

        // Copies into a new Vector so that later changes to the caller's Vector do not change this
        // list; the entry objects themselves are shared, not copied.
        _AclEntry = new Vector();
        for( Enumeration e = aclEntrys.elements(); e.hasMoreElements(); ) {
            Object s = e.nextElement();
            _AclEntry.addElement(s);
        }
    }

    public void setAclEntrys(IAclEntry[] aclEntrys){
        // A null array yields a null list rather than an empty one, which disables the add and
        // insert methods.
        Vector vec = aclEntrys == null ? null : new Vector();
        if (aclEntrys != null)
            for (int i = 0; i < aclEntrys.length; i++) {
                IAclEntry elem = aclEntrys[i];
                vec.addElement(elem);
            }
        this._AclEntry = vec;
    }

    public void setAclEntryAt(IAclEntry o, int i) {
        if(_AclEntry!=null)
            _AclEntry.setElementAt(o, i);
    }

    public void addAclEntry(IAclEntry o) {
        if(_AclEntry!=null)
            _AclEntry.addElement(o);
    }

    public void insertAclEntryAt(IAclEntry o, int i) {
        if(_AclEntry!=null)
            _AclEntry.insertElementAt(o, i);
    }

    public boolean removeAclEntry(IAclEntry o) {
        boolean ret = false;

        // Vector.removeElement removes only the first element equal to o.
        ret = _AclEntry == null ? false : _AclEntry.removeElement(o);
        return ret;
    }

    public void removeAclEntryAt(int i) {
        if(_AclEntry==null)
            return;
        _AclEntry.removeElementAt(i);
    }
    
    public void removeAllAclEntrys() {
        if(_AclEntry==null)
            return;
        _AclEntry.removeAllElements();
    }
}

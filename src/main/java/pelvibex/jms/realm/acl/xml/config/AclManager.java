/*
 * Top-level holder of the ACL list: an ordered Vector of IACL objects with count, indexed, array
 * and enumeration access. It follows the same null rule as ACL: once the list is set to null, the
 * getters return null or 0 and the mutators do nothing.
 */
package pelvibex.jms.realm.acl.xml.config;

import pelvibex.jms.config.ComplexConfig;

import java.util.Enumeration;
import java.util.Vector;

public class AclManager extends ComplexConfig implements IAclManager 
{
    /**
     * Starts empty, so addACL works on a new instance until a setter passes null.
     */
    public Vector _ACL = new Vector();

    public int getACLCount() {
        return _ACL == null ? 0 : _ACL.size(); 
    }

    public IACL[] getACLs() {
        if (_ACL == null) {
            return null;
        }

        IACL[] ret = new IACL[_ACL.size()];
        // An element that is not an IACL, which setACLs(Vector) allows, makes copyInto throw
        // ArrayStoreException.
        _ACL.copyInto(ret);
        return ret;
    }

    public Enumeration getACLElements() {
        return _ACL ==null ? null:_ACL.elements();
    }

    public IACL getACLAt(int i) {
        return _ACL == null ? null : (IACL)_ACL.elementAt(i);
    }

    public void setACLs(Vector acls) {
        if (acls == null){
            this._ACL = null;
            return;
        }

        // A shallow copy: the caller's Vector can change afterwards without affecting this list,
        // but the IACL objects are shared.
        _ACL = new Vector();
        for( Enumeration e = acls.elements(); e.hasMoreElements(); ) {
            Object s = e.nextElement();
            _ACL.addElement(s);
        }
    }

    public void setACLs(IACL[] acls) 
    {
        Vector vec = acls == null ? null : new Vector();
        if (acls != null)
            for (int i = 0; i < acls.length; i++) {
                IACL elem = acls[i];
                vec.addElement(elem);
            }
        this._ACL = vec;
    }

    public void setACLAt(IACL o, int i) {
        if(_ACL!=null)
            _ACL.setElementAt(o, i);
    }

    public void addACL(IACL o) {
        if(_ACL!=null)
            _ACL.addElement(o);
    }

    public void insertACLAt(IACL o, int i) {
        if(_ACL!=null)
            _ACL.insertElementAt(o, i);
    }

    public boolean removeACL(IACL o) {
        // Removes only the first element equal to o and reports whether one was found.
        return _ACL == null ? false : _ACL.removeElement(o);
    }

    public void removeACLAt(int i) {
        if(_ACL==null)
            return;
        _ACL.removeElementAt(i);
    }

    public void removeAllACLs() {
        if(_ACL==null)
            return;
        _ACL.removeAllElements();
    }
}

/*
 * Models one entry of an ACL: a principal, a list of permission strings and a table of named
 * attributes, where "Type" reads as "POS" whenever no value is stored for it. Permissions are
 * stored as StringWrapper objects. The setters wrap the incoming strings, and the getters unwrap
 * them through getRecursiveValue. As in ACL, setting the permission list to null makes the count
 * 0, the getters return null, and add, insert, set and remove do nothing.
 */
package pelvibex.jms.realm.acl.xml.config;

import pelvibex.jms.config.ComplexConfig;
import pelvibex.jms.util.StringWrapper;

import java.util.Enumeration;
import java.util.Vector;

public class AclEntry extends ComplexConfig implements IAclEntry 
{
    /**
     * A Hashtable rejects null keys and values, so setAttribute with a null name or value throws
     * NullPointerException.
     */
    public java.util.Hashtable _Attributes = new java.util.Hashtable();
    public StringWrapper _Principal = null;
    public Vector _Permission = new Vector();

    public String getAttribute(String name) {
        String ret = (String)_Attributes.get(name);
        if (ret != null)
            return ret;

        // The default is not stored; for example, after removeTypeAttribute, getTypeAttribute
        // still returns "POS".
        if ("Type".equals(name))
            return "POS";

        return null;
    }

    public java.util.Hashtable getAttributes() {
        // The clone is shallow, so adding the default "Type" to the copy leaves _Attributes
        // unchanged and callers cannot change this entry through the returned table.
        java.util.Hashtable ret = (java.util.Hashtable)_Attributes.clone();
        if (ret.get("Type") == null)
            ret.put("Type", "POS");

        return ret;
    }

    public String getTypeAttribute() {
        return getAttribute("Type");
    }

    public String getPrincipal() {
        return _Principal == null ? null : _Principal.getRecursiveValue();
    }

    public int getPermissionCount() {
        return _Permission == null ? 0 : _Permission.size(); 
    }

    public java.lang.String[] getPermissions() {
        if (_Permission == null) {
            return null;
        }

        String[] ret = new String[_Permission.size()];
        int count = 0;
        Enumeration e = _Permission.elements();
        while (e.hasMoreElements()) {
            ret[count++] = ((StringWrapper)e.nextElement()).getRecursiveValue();
        }
        return ret;
    }

    public Enumeration getPermissionElements() {
        if (_Permission == null)
        return null;
        // Builds a new Vector of unwrapped strings, so the enumeration is a snapshot; later
        // changes to the entry do not show in it.
        Vector v=new Vector();
        for(int j=0;j<_Permission.size();j++)
            v.addElement(((StringWrapper)_Permission.elementAt(j)).getRecursiveValue());
        return v.elements();
    }

    public String getPermissionAt(int i) {
        return _Permission == null ? null : ((StringWrapper)_Permission.elementAt(i)).getRecursiveValue();
    }

    public void setAttribute(String name, String value) {
        _Attributes.put(name, value);
    }

    public void setTypeAttribute(String value) {
        setAttribute("Type", value);
    }

    public void setPrincipal(String principal) {
        this._Principal = principal == null ? null : new StringWrapper(principal);
    }

    public void setPermissions(Vector permissions) {
        if (permissions == null){
            this._Permission = null;
            return;
        }

        _Permission = new Vector();
        for( Enumeration e = permissions.elements(); e.hasMoreElements(); )
        {
            // Each element is cast to String, so a Vector holding any other type throws
            // ClassCastException.
            String s = (String)e.nextElement();
            _Permission.addElement(s == null ? null : new StringWrapper(s));
        }
    }

    public void setPermissions(String[] permissions) 
    {
        Vector vec = permissions == null ? null : new Vector();
        if (permissions != null)
            for (int i = 0; i < permissions.length; i++) {
                String elem = permissions[i];
                vec.addElement(elem == null ? null : new StringWrapper(elem));
            }
        this._Permission = vec;
    }

    public void setPermissionAt(String o, int i) {
        if(_Permission!=null)
            _Permission.setElementAt(o == null ? null : new StringWrapper(o), i);
    }

    public String removeAttribute(String name) {
        // Returns only the stored value, never the "POS" default, so removeTypeAttribute on an
        // unset type returns null.
        return (String)_Attributes.remove(name);
    }

    public String removeTypeAttribute() {
        return removeAttribute("Type");
    }

    public void addPermission(String o) {
        if(_Permission!=null)
            _Permission.addElement(o == null ? null : new StringWrapper(o));
    }

    public void insertPermissionAt(String o, int i) {
        if(_Permission!=null)
            _Permission.insertElementAt(o == null ? null : new StringWrapper(o), i);
    }

    public boolean removePermission(String o) {
        if(_Permission==null)
            return false;
        int i=0;
        for(Enumeration e=_Permission.elements(); e.hasMoreElements();) {
            // Compares the unwrapped value with o and removes only the first match; i tracks its
            // position, and the method returns at once so the enumeration is not used after the
            // removal.
            if(((StringWrapper)e.nextElement()).getRecursiveValue().equals(o)) {
                _Permission.removeElementAt(i);
                return true;
            }
            i++;
        }
        return false;
    }

    public void removePermissionAt(int i) {
        if(_Permission==null)
            return;
        Vector v=(Vector)_Permission.clone();
        v.removeElementAt(i);
        _Permission.removeElementAt(i);
    }
}

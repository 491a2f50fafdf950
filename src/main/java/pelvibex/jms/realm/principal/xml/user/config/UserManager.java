/*
 * Keeps an ordered list of IUser objects in the public _User Vector and offers indexed and bulk
 * access to it. The user objects are stored as given, so callers and the manager share the same
 * instances. setUsers(null) leaves _User null, which turns add, insert, set and the index removals
 * into no-ops and makes getUserCount return zero until a non-null list is set.
 */
package pelvibex.jms.realm.principal.xml.user.config;

import pelvibex.jms.config.ComplexConfig;

import java.util.Enumeration;
import java.util.Vector;

public class UserManager extends ComplexConfig implements IUserManager
{
    public Vector _User = new Vector();
    
    public int getUserCount()
    {
        return (_User == null ? 0 : _User.size());
    }

    public IUser[] getUsers()
    {
        if(_User == null)
            return null;
        // Returns a snapshot array, whereas getUserElements enumerates the live vector.
        IUser[] _list = new IUser[_User.size()];
        _User.copyInto(_list);
        return _list;
    }
    
    public Enumeration getUserElements()
    {
        return (_User == null ? null : _User.elements());
    }
    
    public IUser getUserAt(int i)
    {
        return (_User == null ? null : (IUser)_User.elementAt(i));
    }
    
    public void setUsers(Vector value)
    {
        if(value == null)
        {
            _User = null;
            return;
        }
        
        // Elements are copied unchecked, so the vector must hold only IUser instances or getUsers
        // and getUserAt throw when they reach another type.
        _User = new Vector();
        
        Enumeration enumeration = value.elements();
        while(enumeration.hasMoreElements())
        {
            Object element = enumeration.nextElement();
            _User.addElement(element);
        }
    }

    public void setUsers(IUser[] value)
    {
        Vector _Vector = (value == null) ? null : (new Vector());
        Vector vector = _Vector;
        
        if(value != null)
        {
            for(int i=0; i < value.length; i++)
                _Vector.addElement(value[i]);
        }
        
        _User = vector;
    }
    
    public void setUserAt(IUser value, int i)
    {
        if(_User == null)
            return;

        _User.setElementAt(value, i);
    }
    
    public void addUser(IUser value)
    {
        if(_User == null)
            return;

        _User.addElement(value);
    }
    
    public void insertUserAt(IUser value, int i)
    {
        if(_User == null)
            return;

        _User.insertElementAt(value, i);
    }
    
    public boolean removeUser(IUser value)
    {
        // Vector.removeElement matches with equals and removes only the first occurrence.
        return (_User == null ? false : _User.removeElement(value));
    }
    
    public void removeUserAt(int i)
    {
        if(_User == null)
            return;

        _User.removeElementAt(i);
    }
    
    public void removeAllUsers()
    {
        if(_User == null)
            return;
        _User.removeAllElements();
    }
    
}

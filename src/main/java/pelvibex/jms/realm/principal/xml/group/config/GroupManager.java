/*
 * Keeps an ordered list of IGroup objects in the public _Group Vector and offers indexed and bulk
 * access to it. Unlike Group, it stores the objects themselves without wrapping, so callers and
 * the manager share the same group instances. As in Group, setGroups(null) leaves _Group null,
 * which turns the mutators into no-ops and makes getGroupCount return zero until a non-null list
 * is set.
 */
package pelvibex.jms.realm.principal.xml.group.config;

import pelvibex.jms.config.ComplexConfig;

import java.util.Enumeration;
import java.util.Vector;

public class GroupManager extends ComplexConfig implements IGroupManager
{
    public Vector _Group = new Vector();
    
    public int getGroupCount()
    {
        return (_Group == null ? 0 : _Group.size());
    }

    public IGroup[] getGroups()
    {
        if(_Group == null)
            return null;
        // Returns a snapshot array; getGroupElements, by contrast, enumerates the live vector.
        IGroup[] _list = new IGroup[_Group.size()];
        _Group.copyInto(_list);
        return _list;
    }
    
    public Enumeration getGroupElements()
    {
        return (_Group == null ? null : _Group.elements());
    }
    
    public IGroup getGroupAt(int i)
    {
        return (_Group == null ? null : (IGroup)_Group.elementAt(i));
    }
    
    public void setGroups(Vector value)
    {
        if(value == null)
        {
            _Group = null;
            return;
        }
        
        // Elements are copied unchecked, so the vector must hold only IGroup instances or
        // getGroups and getGroupAt throw when they reach another type.
        _Group = new Vector();
        
        Enumeration enumeration = value.elements();
        while(enumeration.hasMoreElements())
        {
            Object element = enumeration.nextElement();
            _Group.addElement(element);
        }
    }

    public void setGroups(IGroup[] value)
    {
        Vector _Vector = (value == null) ? null : (new Vector());
        Vector vector = _Vector;
        
        if(value != null)
        {
            for(int i=0; i < value.length; i++)
                _Vector.addElement(value[i]);
        }
        
        _Group = vector;
    }
    
    public void setGroupAt(IGroup value, int i)
    {
        if(_Group == null)
            return;

        _Group.setElementAt(value, i);
    }
    
    public void addGroup(IGroup value)
    {
        if(_Group == null)
            return;

        _Group.addElement(value);
    }
    
    public void insertGroupAt(IGroup value, int i)
    {
        if(_Group == null)
            return;

        _Group.insertElementAt(value, i);
    }
    
    public boolean removeGroup(IGroup value)
    {
        // Vector.removeElement matches with equals and removes only the first occurrence.
        return (_Group == null ? false : _Group.removeElement(value));
    }
    
    public void removeGroupAt(int i)
    {
        if(_Group == null)
            return;

        _Group.removeElementAt(i);
    }
    
    public void removeAllGroups()
    {
        if(_Group == null)
            return;
        _Group.removeAllElements();
    }
    
}

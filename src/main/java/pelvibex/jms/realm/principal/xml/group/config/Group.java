/*
 * Models one group as a name plus an ordered list of members, storing each value wrapped in a
 * StringWrapper and unwrapping it with getRecursiveValue whenever it is read. The public _Name and
 * _Member fields hold that state: setters wrap incoming strings and map null to null, and getters
 * unwrap them on the way out. _Member starts as an empty Vector, but setMembers(null) makes it
 * null. After that, the add, insert, set and remove methods do nothing and getMemberCount reports
 * zero until a non-null list is set again.
 */
package pelvibex.jms.realm.principal.xml.group.config;

import pelvibex.jms.config.ComplexConfig;
import pelvibex.jms.util.StringWrapper;

import java.util.Enumeration;
import java.util.Vector;

public class Group extends ComplexConfig implements IGroup
{
    public StringWrapper _Name = null;
    public Vector _Member = new Vector();
    
    public String getName()
    {
        return (_Name == null ? null : _Name.getRecursiveValue());
    }

    public int getMemberCount()
    {
        return (_Member == null ? 0 : _Member.size());
    }

    public String[] getMembers()
    {
        if(_Member == null)
            return null;
        
        // The array is sized from the current count and filled in enumeration order, so ret[i]
        // matches getMemberAt(i).
        String []ret = new String[_Member.size()];

        int i=0;
        
        Enumeration enumeration = _Member.elements();
        while(enumeration.hasMoreElements())
        {
            ret[i] = ((StringWrapper)enumeration.nextElement()).getRecursiveValue();
            i++;
        }
        
        return ret;
    }
    
    public Enumeration getMemberElements()
    {
        if(_Member == null)
            return null;
        
        // Unwraps into a fresh Vector, so the returned enumeration yields plain strings and does
        // not see later changes to the member list.
        Vector vec = new Vector();

        Enumeration enumeration = _Member.elements();
        while(enumeration.hasMoreElements())
            vec.addElement(((StringWrapper)enumeration.nextElement()).getRecursiveValue());
        
        return vec.elements();
    }
    
    public String getMemberAt(int index)
    {
        // A bad index throws ArrayIndexOutOfBoundsException from Vector.elementAt; the null check
        // only covers a cleared list.
        return (_Member == null ? null : ((StringWrapper) _Member.elementAt(index)).getRecursiveValue());
    }
    
    public void setName(String value)
    {
        _Name = (value == null) ? null : (new StringWrapper(value));
    }
    
    public void setMembers(Vector value)
    {
        if(value == null)
        {
            _Member = null;
            return;
        }
        
        // A new Vector is built instead of keeping the caller's, so later changes to the argument
        // do not reach this group; each element is cast to String, so any other type throws
        // ClassCastException.
        _Member = new Vector();
        
        Enumeration enumeration = value.elements();
        while(enumeration.hasMoreElements())
        {
            String element = (String) enumeration.nextElement();
            _Member.addElement((element == null) ? null : (new StringWrapper(element)));
        }
    }

    public void setMembers(String[] value)
    {
        Vector _Vector = (value == null) ? null : (new Vector());
        Vector vector = _Vector;
        
        if(value != null)
        {
            for(int i=0; i < value.length; i++)
                _Vector.addElement((value[i]==null) ? null : (new StringWrapper(value[i])));
        }
        
        _Member = vector;
    }

    public void setMemberAt(String value, int i)
    {
        if(_Member == null)
            return;

        _Member.setElementAt(((value == null) ? null : (new StringWrapper(value))), i);
    }
    
    public void addMember(String value)
    {
        if(_Member == null)
            return;

        _Member.addElement((value == null) ? null : new StringWrapper(value));
    }
    
    public void insertMemberAt(String value, int i)
    {
        if(_Member == null)
            return;

        _Member.insertElementAt(((value == null) ? null : (new StringWrapper(value))), i);
    }
    
    public boolean removeMember(String value)
    {
        if(_Member == null)
            return false;

        // Only the first entry whose unwrapped value equals the argument is removed, at index i;
        // the method returns right after removal, so the enumeration is never advanced over the
        // changed vector.
        int i = 0;
        
        Enumeration enumeration = _Member.elements();
        while(enumeration.hasMoreElements())
        {
            StringWrapper element = (StringWrapper)enumeration.nextElement();
            if(element.getRecursiveValue().equals(value))
            {
                _Member.removeElementAt(i);
                return true;
            }

            i++;
        }
        
        return false;
    }
    

    public void removeMemberAt(int i)
    {
        if(_Member == null)
            return;

        _Member.removeElementAt(i);
    }
    
    public void removeAllMembers()
    {
        if(_Member == null)
            return;
        _Member.removeAllElements();
    }
    
}

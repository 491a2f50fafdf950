/*
 * Declares an ordered, indexable collection of IGroup objects that can be added to, replaced
 * wholesale from a Vector or array, and removed by value or index; GroupManager implements it.
 */
package pelvibex.jms.realm.principal.xml.group.config;

import java.util.Enumeration;
import java.util.Vector;

public interface IGroupManager
{
    public abstract void addGroup(IGroup group);

    public abstract int      getGroupCount();
    public abstract void     setGroups(Vector vector);
    public abstract IGroup[] getGroups();
    public abstract void     setGroups(IGroup[] _array);
    public abstract Enumeration getGroupElements();
    public abstract IGroup   getGroupAt(int i);
    public abstract void     insertGroupAt(IGroup group, int i);
    public abstract void     setGroupAt(IGroup group, int i);
    public abstract boolean  removeGroup(IGroup group);
    public abstract void     removeGroupAt(int i);
    public abstract void     removeAllGroups();
}

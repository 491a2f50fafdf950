/*
 * Declares the operations on a named group whose members are strings kept in order and reachable
 * by index, with bulk replacement from either a Vector or an array; Group implements it and the
 * group Factory creates it.
 */
package pelvibex.jms.realm.principal.xml.group.config;

import java.util.Enumeration;
import java.util.Vector;

public interface IGroup
{
    public abstract String getName();
    public abstract void   setName(String s);
    
    public abstract void   addMember(String s);
    
    public abstract int    getMemberCount();
    public abstract void   setMembers(Vector vector);
    public abstract String[] getMembers();
    public abstract void   setMembers(String[] as);
    public abstract Enumeration getMemberElements();
    public abstract String getMemberAt(int i);
    public abstract void   insertMemberAt(String s, int i);
    public abstract void   setMemberAt(String s, int i);
    public abstract boolean removeMember(String s);
    public abstract void   removeMemberAt(int i);
    public abstract void   removeAllMembers();
}

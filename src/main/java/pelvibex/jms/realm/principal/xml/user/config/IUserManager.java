/*
 * Declares an ordered, indexable collection of IUser objects with add, insert, replace, bulk set
 * from a Vector or array, and removal by value or index; UserManager implements it.
 */
package pelvibex.jms.realm.principal.xml.user.config;

import java.util.Enumeration;
import java.util.Vector;

public interface IUserManager
{
    public abstract void addUser(IUser user);

    public abstract int      getUserCount();
    public abstract void     setUsers(Vector vector);
    public abstract IUser[] getUsers();
    public abstract void     setUsers(IUser[] _array);
    public abstract Enumeration getUserElements();
    public abstract IUser   getUserAt(int i);
    public abstract void     insertUserAt(IUser user, int i);
    public abstract void     setUserAt(IUser user, int i);
    public abstract boolean  removeUser(IUser user);
    public abstract void     removeUserAt(int i);
    public abstract void     removeAllUsers();
}

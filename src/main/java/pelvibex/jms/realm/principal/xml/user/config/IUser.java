/*
 * Declares a user as a name and a password, where the password can be cleared.
 */
package pelvibex.jms.realm.principal.xml.user.config;

public interface IUser
{
    public abstract String getName();
    public abstract void   setName(String s);
    public abstract String getPassword();
    public abstract void   setPassword(String s);
    public abstract void   removePassword();
    
}

/*
 * Creates new user-manager and user instances behind the IUserManager and IUser interfaces.
 */
package pelvibex.jms.realm.principal.xml.user.config;

public class Factory
{
    public static IUserManager newUserManager()
    {
        return new UserManager();
    }
    
    public static IUser newUser()
    {
        return new User();
    }
}

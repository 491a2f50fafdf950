/*
 * Holds a user's name and password, each wrapped in a StringWrapper when set and unwrapped with
 * getRecursiveValue when read; a null argument stores null, and both fields start out null.
 */
package pelvibex.jms.realm.principal.xml.user.config;

import pelvibex.jms.config.ComplexConfig;
import pelvibex.jms.util.StringWrapper;

public class User extends ComplexConfig implements IUser
{
    public StringWrapper _Name = null;
    public StringWrapper _Password = null;
    
    public String getName()
    {
        return (_Name == null ? null : _Name.getRecursiveValue());
    }
    
    public String getPassword()
    {
        return (_Password == null ? null : _Password.getRecursiveValue());
    }
    
    public void setName(String value)
    {
        _Name = (value == null) ? null : (new StringWrapper(value));
    }
    
    public void setPassword(String value)
    {
        _Password = (value == null) ? null : (new StringWrapper(value));
    }
    
    public void removePassword()
    {
        // Has the same effect as setPassword(null).
        _Password = null;
    }
    
}

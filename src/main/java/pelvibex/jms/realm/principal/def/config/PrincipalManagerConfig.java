/*
 * Holds the principal manager's limits on password length and member count, and derives the size
 * of the password area that each principal row reserves.
 */
package pelvibex.jms.realm.principal.def.config;

import pelvibex.jms.config.Config;

public class PrincipalManagerConfig extends Config
{
    public int nMaxPasswdLength = 50;
    public int nMaxMemberCount  = 50;


    public PrincipalManagerConfig()
    {
    }

    public int getPasswdLength()
    {
         // With the default 50: 50*2 + (50 - 0) + 4 = 154. With 30: 60 + 20 + 4 = 84.
         return (nMaxPasswdLength*2+(50-(nMaxPasswdLength%50))+4);
    }

    public int getMaxPasswdLength()
    {
        return nMaxPasswdLength;
    }

    public int getMaxMemberCount()
    {
         return nMaxMemberCount;
    }

    public void setMaxPasswdLength(int nMaxPasswdLength)
    {
        this.nMaxPasswdLength = nMaxPasswdLength;
    }

    public void setMaxMemberCount(int nMaxMemberCount)
    {
        this.nMaxMemberCount = nMaxMemberCount;
    }
}

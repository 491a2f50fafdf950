/*
 * Configuration holding one integer limit, maxAcePerAcl, which is 100 until the setter replaces
 * it.
 */
package pelvibex.jms.realm.acl.def.config;

import pelvibex.jms.config.Config;

public class AclManagerConfig extends Config
{
    public AclManagerConfig()
    {
    }

    public int getMaxAcePerAcl()
    {
        return this.maxAcePerAcl;
    }

    public void setMaxAcePerAcl(int maxAcePerAcl)
    {
        this.maxAcePerAcl = maxAcePerAcl;
    }

    private int maxAcePerAcl = 100;
}

/*
 * Static creators that hide the concrete config classes behind their interfaces; each call returns
 * a new instance with empty lists.
 */
package pelvibex.jms.realm.acl.xml.config;

public class Factory 
{
    public static IAclManager newAclManager()
    {
        return new AclManager();
    }

    public static IACL newACL()
    {
        return new ACL();
    }

    public static IAclEntry newAclEntry()
    {
        return new AclEntry();
    }

}

/*
 * Implements the ACL manager component on top of an XMLACLManager that does the storage; this
 * class checks arguments, normalizes names and applies the default owner. The logger factory and
 * principal manager are pushed into both this object and the XML manager through their setters,
 * and _configure passes the config on. startService refuses to start until the logger factory and
 * principal manager are set. ACLs built by addAcl exist only in memory until setACL stores them by
 * inserting or updating.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.acl.xml.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

public class AclManagerImpl extends DefaultComponent implements AclManager,LifeCycleErrorCodes,RealmErrorCodes
{
    IPelvibexLogger loggerRealm;
    private IPelvibexLoggerFactory loggerFactory;
    private PrincipalManager principalManager;

    private AclManagerConfig aclConfig;

    private XMLACLManager xmlAclManager = new XMLACLManager(this);
    private int maxAcePerAcl ;

    public Principal getDefaultAclOwner() throws PelvibexException
    {
        // The default owner is the user named admin, as resolved by the principal manager at each
        // call.
        return principalManager.getUser("admin");
    }


    public Acl getAcl(String aclName) throws PelvibexException
    {
        if (aclName == null)
            throw new PelvibexException(AclManagerImpl.class,"INVALID_ARGUMENTS");
        // Lookup keys are upper-cased and trimmed, matching how AclImpl.setName stores names, so "
        // queueA " finds QUEUEA. A missing ACL is an error, never a null result.
        aclName = aclName.toUpperCase().trim();
        
        Acl acl = xmlAclManager.getAclInfo(aclName);

        if (acl == null)
            throw new PelvibexException(AclManagerImpl.class,"INVALID_ACL_CLASSNAME_ERROR","AclManagerImpl.getAcl.toBeFilled0");
        return acl;
    }

    public Permission getPermission(int permissionTemplate) throws PelvibexException
    {
        Permission perm = PermissionImpl.getPermission(permissionTemplate);
        if (perm == null)
            throw new PelvibexException(AclManagerImpl.class,"UNSUPPORTED_PERMISSION");
        return perm;
    }

    public Enumeration getAclNames() throws PelvibexException
    {
        return xmlAclManager.getAclNames();
    }

    public boolean setACL(String newAclName, Acl acl) throws PelvibexException
    {
        try
        {
            // The name is applied as admin, and AclImpl stores it upper-cased. The existence check
            // then uses that stored name, while update receives the name as passed.
            acl.setName(getDefaultAclOwner(), newAclName);
        } catch (NotOwnerException e1)
        {
            // I should never get here...
        }

        boolean aclPresent = xmlAclManager.checkACL(acl.getName());
        if (aclPresent)
            xmlAclManager.updateAclInfo(newAclName, acl);
        else
        {
            xmlAclManager.insertAclInfo(acl);
        }
        return true;

    }


    public void setLogger(IPelvibexLoggerFactory logFactory) throws PelvibexException
    {
        loggerFactory = logFactory;
        loggerRealm = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
        xmlAclManager.setLogger(loggerFactory);
    }

    public void setPrincipalManager(PrincipalManager prinMan)
    {
        this.principalManager = prinMan;
        xmlAclManager.setPrincipalManager(this.principalManager);
    }

    public void _configure(IConfig config) throws PelvibexException
    {
        if (!(config instanceof AclManagerConfig))
            throw new PelvibexException(AclManagerImpl.class, "INVALID_CONFIG");

        // Only the XML-flavoured AclManagerConfig is accepted; any other IConfig type fails with
        // INVALID_CONFIG before any state is changed.
        this.aclConfig = (AclManagerConfig) config;
        this.maxAcePerAcl = this.aclConfig.getMaxAcePerAcl();
        xmlAclManager.configure(aclConfig);
    }

    public synchronized void createService() throws PelvibexException
    {
        xmlAclManager.create();
    }

    public void startService() throws PelvibexException
    {
        // Starting requires setLogger and setPrincipalManager to have been called; otherwise
        // NOT_SERVICED is thrown and the XML manager is not started.
        ensureServiced();
        xmlAclManager.start();    //checks already done
    }

     public synchronized void destroyService()
    {
        xmlAclManager.destroy();
    }

    public void _checkServiced() throws PelvibexException
    {

    }



    public Acl addAcl(String aclName, Principal authObject) throws PelvibexException
    {
        // The new ACL is owned by admin, named by admin and then given authObject as a further
        // owner; it is not stored here.
        Acl acl = new AclImpl(getDefaultAclOwner(), this);
        try
        {
            acl.setName(getDefaultAclOwner(), aclName);
            acl.addOwner(getDefaultAclOwner(), authObject);
        } catch (NotOwnerException e)
        {
           //  May not be reached
        }

        return acl;
    }

    public AclEntry createAclEntry() throws PelvibexException
    {

        return new AclEntryImpl(this);
    }

    public boolean removeACL(String aclName) throws PelvibexException
    {
        return xmlAclManager.deleteAclInfo(aclName);
    }

    public void deletePrincipal(String nameToBeDeleted) throws PelvibexException
    {
        // Only guards deletion: scans every stored ACL and throws PRINCIPAL_BOUND naming the first
        // ACL that still has an entry for the name, compared without case. Nothing is removed, and
        // with no match the call returns normally.
        Enumeration aclNames = getAclNames();

        while (aclNames.hasMoreElements())
        {
            Acl acl = getAcl((String) aclNames.nextElement());
            Enumeration aces = acl.entries();
            while (aces.hasMoreElements())
            {
                AclEntry ace = (AclEntry) aces.nextElement();
                if (ace.getPrincipal().getName().equalsIgnoreCase(nameToBeDeleted))
                {
                    throw new PelvibexException(AclManagerImpl.class, "PRINCIPAL_BOUND", "AclManagerImpl.deletePrincipal.toBeFilled1",acl.getName());
                }
            }
        }

    }

    public void removePrincipalFromAllACLs(String s)
    {

    }

    XMLACLManager getACLXMLManager()
    {
        return this.xmlAclManager;
    }

    PrincipalManager getPrincipalManager()
    {
        return this.principalManager;
    }

    Permission createPermission(int perm)
    {
        // Wraps the raw mask directly, unlike getPermission, which goes through PermissionImpl's
        // lookup and rejects unsupported values.
        return new PermissionImpl(perm);
    }


    private void ensureServiced() throws PelvibexException
    {
        if (loggerFactory == null ||  principalManager == null  )
            throw new PelvibexException(AclManagerImpl.class, "NOT_SERVICED");
    }

}

package pelvibex.jms.realm;

import pelvibex.jms.component.dependency.IDependencyResolver;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.realm.acl.AclManager;

/**
 * Resolves, for the realm's ACL objects, the ACL manager they belong to
 * and the logger of the realm.
 */
public interface IRealmDependencyResolver extends IDependencyResolver {
    public AclManager getAclManager();

    /**
     * Logger the realm's ACL objects write to.
     */
    public IPelvibexLogger getRealmLogger();
}

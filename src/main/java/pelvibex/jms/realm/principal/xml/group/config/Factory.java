/*
 * Creates new, empty group and group-manager instances behind the IGroup and IGroupManager
 * interfaces.
 */
package pelvibex.jms.realm.principal.xml.group.config;

public class Factory
{
    public static IGroup newGroup()
    {
        return new Group();
    }

    public static IGroupManager newGroupManager()
    {
        return new GroupManager();
    }
}

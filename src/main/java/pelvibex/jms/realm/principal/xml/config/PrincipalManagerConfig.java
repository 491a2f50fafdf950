/*
 * Holds settings for the XML principal store: a path with no default and two file names that
 * default to user.xml and group.xml, each replaceable through its setter.
 */
package pelvibex.jms.realm.principal.xml.config;

import pelvibex.jms.config.Config;

public class PrincipalManagerConfig extends Config
{
    /**
     * Stays null until setPath is called; unlike the two file names it has no default.
     */
    private String path;
    private String userFilename = "user.xml";
    private String groupFilename = "group.xml";

    public String getPath()
    {
        return path;
    }

    public String getUserFilename()
    {
        return userFilename;
    }

    public String getGroupFilename()
    {
        return groupFilename;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setUserFilename(String userFilename)
    {
        this.userFilename = userFilename;
    }

    public void setGroupFilename(String groupFilename)
    {
        this.groupFilename = groupFilename;
    }
}

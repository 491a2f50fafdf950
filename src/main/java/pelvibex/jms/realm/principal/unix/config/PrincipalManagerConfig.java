/*
 * Holds the settings for the unix principal manager: one path value, which stays "." until setPath
 * replaces it.
 */
package pelvibex.jms.realm.principal.unix.config;

import pelvibex.jms.config.Config;

public class PrincipalManagerConfig extends Config {

    private String path = ".";
    public PrincipalManagerConfig()
    {

    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}

package pelvibex.jms.realm.acl.xml.config;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A principal with its permission names and a type attribute. In AclEntry an unset type reads as
 * "POS", and null permission names are stored as null entries.
 */
public interface IAclEntry 
{
    /**
    * Gets the typeAttribute attribute of the IAclEntry object
    *
    * @return   The typeAttribute value
    */
    String getTypeAttribute();

    /**
    * Sets the typeAttribute attribute of the IAclEntry object
    *
    * @param s  The new typeAttribute value
    */
    void setTypeAttribute(String s);

    /**
    * Remove the typeAttribute attribute of the IAclEntry object
    *
    * @return   The typeAttribute value
    */
    String removeTypeAttribute();
    /**
     * Method getPrincipal
     *
     *
     */
    String getPrincipal();

    /**
     * Method setPrincipal
     *
     *
     */
    void setPrincipal( String _principal );
    /**
     * Method addPermission
     *
     *
     */
    void addPermission( String String );
    int getPermissionCount();

    void setPermissions(Vector permission);
    String[] getPermissions();

    void setPermissions(String[] permission);

    Enumeration getPermissionElements();
    String getPermissionAt(int i);
    void insertPermissionAt(String String, int i);
    void setPermissionAt(String String, int i);
    /**
     * In AclEntry, matches by string value and removes only the first match.
     */
    boolean removePermission(String String);
    void removePermissionAt(int i);
}

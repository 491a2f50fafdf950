package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.realm.SecurityPermissions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.acl.Permission;

/**
 * Class for the permission bits to be set in an <code>AclEntry</code>.
 * <p>
 *
 * @see          java.security.Principal
 *
 *
 */
public class PermissionImpl implements Permission, Externalizable {
    /**
     * Each constant is one bit from 1 to 32768, except DEFAULT_PERMISSION which is 0. These
     * instances are shared, so addPermission or removePermission on one changes it for every
     * holder.
     */
    public static final Permission DS_PERMISSION =
        new PermissionImpl(32);
    public static final Permission NDS_PERMISSION =
        new PermissionImpl(16);
    public static final Permission PUB_PERMISSION =
        new PermissionImpl(8);
    public static final Permission CONNECTION_PERMISSION =
        new PermissionImpl(4);
    public static final Permission DEFAULT_PERMISSION =
        new PermissionImpl(0);
    public static final Permission QUEUE_BROWSER_PERMISSION =
        new PermissionImpl(256);
    public static final Permission QUEUE_RECEIVER_PERMISSION =
        new PermissionImpl(128);
    public static final Permission QUEUE_SENDER_PERMISSION =
        new PermissionImpl(512);
    public static final Permission LOOKUP_PERMISSION =
        new PermissionImpl(1);
    public static final Permission ADMIN_CONNECTION_PERMISSION =
        new PermissionImpl(2);
    public static final Permission ROUTER_OUT_PERMISSION =
        new PermissionImpl(1024);
    public static final Permission ROUTER_IN_PERMISSION =
        new PermissionImpl(2048);
    public static final Permission UNSUBSCRIBE_PERMISSION =
        new PermissionImpl(64);
    public static final Permission MQ_ADMIN_SERVICES_PERMISSION =
        new PermissionImpl(4096);
    public static final Permission TRACING_ADMIN_SERVICES_PERMISSION =
        new PermissionImpl(8192);
    public static final Permission NAMING_ADMIN_SERVICES_PERMISSION =
        new PermissionImpl(16384);
    public static final Permission REALM_ADMIN_SERVICES_PERMISSION =
        new PermissionImpl(32768);
       


    /**
     * The persisant permission bits
     */
    private int permissionBits;

    /**
     * Constructs a permission object without permission bits.
     */
    public PermissionImpl() {
    }

    /**
     * Constructs a permission object that contains the given permission
     * bits.
     */
    PermissionImpl(int permissionBits) {
        this.permissionBits = permissionBits;
    }

    /**
     * Retrieve the permission with the given permission bits
     * if it does not exist, return null
     * 
     * @param permission bit to be checked for
     * @returns permission with given bit set
     */
    public static Permission getPermission(int permission) {

        // Only exact single-bit values and 0 match here; a combined mask such as 12 returns null.
        switch (permission) {
            case 16 :
                {
                    return NDS_PERMISSION;
                }
            case 32 :
                {
                    return DS_PERMISSION;
                }
            case 8 :
                {
                    return PUB_PERMISSION;
                }
            case 4 :
                {
                    return CONNECTION_PERMISSION;
                }
            case 0 :
                {
                    return DEFAULT_PERMISSION;
                }
            case 256 :
                {
                    return QUEUE_BROWSER_PERMISSION;
                }
            case 512 :
                {
                    return QUEUE_SENDER_PERMISSION;
                }
            case 128 :
                {
                    return QUEUE_RECEIVER_PERMISSION;
                }
            case 1 :
                {
                    return LOOKUP_PERMISSION;
                }
            case 2 :
                {
                    return ADMIN_CONNECTION_PERMISSION;
                }
            case 1024 :
                {
                    return ROUTER_OUT_PERMISSION;
                }
            case 2048 :
                {
                    return ROUTER_IN_PERMISSION;
                }
            case 64 :
                {
                    return UNSUBSCRIBE_PERMISSION;
                }
            case 4096 :
                {
                    return MQ_ADMIN_SERVICES_PERMISSION;
                }
            case 8192 :
                {
                    return TRACING_ADMIN_SERVICES_PERMISSION;
                }
            case 16384 :
                {
                    return NAMING_ADMIN_SERVICES_PERMISSION;
                }
            case 32768 :
                {
                    return REALM_ADMIN_SERVICES_PERMISSION;
                }
            default :
                {
                    return null;
                }
        }

    }

    /**
     * verifies whether the given permission has the permission bits
     * this permission possess.
     * 
     * @param permission to be compared to
     * @returns true/false
     */
    public boolean equals(Object obj) {
        PermissionImpl permObj = null;

        if (obj instanceof PermissionImpl) {
            permObj = (PermissionImpl) obj;

            // This is a subset test: 12 equals 4 is true but 4 equals 12 is false, and every
            // PermissionImpl equals one with bits 0.
            if ((this.permissionBits & permObj.permissionBits)
                == permObj.permissionBits)
                return true;
        }
        return false;
    }

    /**
     * Prints the permission in a human-readable format.
     * eg. QUEUE
     */
    public String toString() {
        String toeDelim = " ,";
        int copyPermission = 1;
        StringBuffer permBuf = new StringBuffer();
        int index = 0;
        // Scans bits 1 through 32768 and indexes m_strPermissions by the bit value itself, so that
        // array must reach index 32768. Higher bits are not printed.
        for (int i = 0; i < 16; i++) {
            if ((copyPermission & this.permissionBits) == copyPermission) {
                index++;
                // The delimiter goes before every name after the first, e.g. 12 prints the name
                // for 4, then " ,", then the name for 8.
                if (index > 1)
                    permBuf.append(toeDelim);
                permBuf.append(
                    SecurityPermissions.m_strPermissions[copyPermission].trim());
            }
            copyPermission = copyPermission << 1;
        }
        return new String(permBuf);
    }

    public void readExternal(ObjectInput in)
        throws ClassNotFoundException, IOException {
        // Only the int is serialized; the public no-arg constructor is what Externalizable uses to
        // rebuild the object.
        this.permissionBits = in.readInt();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(this.permissionBits);
    }

    /**
     * Returns a new PermissionImpl object with the same permission bits as the
     * target.
     */
    public Object clone() {
        PermissionImpl newPermissionImpl = new PermissionImpl(0);
        newPermissionImpl.permissionBits = this.permissionBits;
        return newPermissionImpl;
    }

    /**
     * returns permission bits associated with this permission.
     *
     * @return int
     */
    int getPermission() {
        return permissionBits;
    }

    /**
     * Adds the permission to the current set of permission bits 
     * of this permission object.
     * 
     * @param permission will be the newly assigned persmission
     * 
     * @return boolean - if permission is successfully set
     */
    boolean addPermission(int permission) {
        // Only values above 65536 are refused; anything else is OR-ed in, e.g. 8 into 4 gives 12.
        if (permission > 65536)
            return false;
        this.permissionBits |= permission;
        return true;
    }

    /**
     *  Removes the permission from the current set of permission bits 
     * of this permission object 
     * 
     * @param permission will be removed from the set of permissions
     */
    void removePermission(int permission) {
        if (permission > 65536)
            return;
        // Clears the given bits, e.g. removing 4 from 12 leaves 8.
        this.permissionBits &= ~permission;
    }

    /**
     * Checks whether the permission passed has been set in the permission set
     * of this object.
     * 
     * @param  permission mask of a particular permission.
     * 
     * @return boolean - If the permission in the permission set.
     */
    boolean hasPermission(int permission) {
        // All the asked bits must be set, so asking for 12 when only 4 is held is false, and
        // asking for 0 is always true.
        if ((permissionBits & permission) == permission)
            return true;
        else
            return false;
    }
}

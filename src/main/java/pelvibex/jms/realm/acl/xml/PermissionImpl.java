/*
 * Models access rights as bit flags in one int: each named constant holds a single power of two
 * from 1 to 32768, and DEFAULT holds 0. Lookups turn a flag value or a case-insensitive name into
 * the shared constant, and toString turns the set bits back into names. One PermissionImpl can
 * also hold several bits, which the package-private methods add, remove and test. Externalizable
 * serializes only that int.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.SecurityPermissions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.acl.Permission;

public class PermissionImpl implements java.security.acl.Permission, Externalizable, RealmErrorCodes
{

    public static final Permission DS_PERMISSION = new PermissionImpl(32);
    public static final Permission NDS_PERMISSION = new PermissionImpl(16);
    public static final Permission PUB_PERMISSION = new PermissionImpl(8);
    public static final Permission CONNECTION_PERMISSION = new PermissionImpl(4);
    public static final Permission QUEUE_BROWSER_PERMISSION = new PermissionImpl(256);
    public static final Permission QUEUE_RECEIVER_PERMISSION = new PermissionImpl(128);
    public static final Permission QUEUE_SENDER_PERMISSION = new PermissionImpl(512);
    public static final Permission LOOKUP_PERMISSION = new PermissionImpl(1);
    public static final Permission ADMIN_CONNECTION_PERMISSION = new
            PermissionImpl(2);
    public static final Permission ROUTER_OUT_PERMISSION = new PermissionImpl(1024);
    public static final Permission ROUTER_IN_PERMISSION = new PermissionImpl(2048);
    public static final Permission UNSUBSCRIBE_PERMISSION = new PermissionImpl(64);
    public static final Permission MQ_ADMIN_SERVICES_PERMISSION = new
            PermissionImpl(4096);
    public static final Permission TRACING_ADMIN_SERVICES_PERMISSION = new
            PermissionImpl(8192);
    public static final Permission NAMING_ADMIN_SERVICES_PERMISSION = new
            PermissionImpl(16384);
    public static final Permission REALM_ADMIN_SERVICES_PERMISSION = new
            PermissionImpl(32768);
    public static final Permission DEFAULT_PERMISSION = new
            PermissionImpl(0);

    /**
     * Set of granted flags: bit n set means the permission whose value is 2^n is held.
     */
    private int bits;

    /**
     * Externalizable needs a public no-argument constructor; readExternal then fills in bits.
     */
    public PermissionImpl()
    {
    }


    PermissionImpl(int bits)
    {
        this.bits = bits;
    }



    /**
     * Only the seventeen exact values listed map to a constant. A combined value such as 12 (8|4),
     * or any other number, returns null.
     */
    public static Permission getPermission(int id)
    {
        switch (id)
        {
        case 32:
            return DS_PERMISSION;

        case 16:
            return NDS_PERMISSION;

        case 8:
            return PUB_PERMISSION;

        case 4:
            return CONNECTION_PERMISSION;

        case 256:
            return QUEUE_BROWSER_PERMISSION;

        case 128:
            return QUEUE_RECEIVER_PERMISSION;

        case 512:
            return QUEUE_SENDER_PERMISSION;

        case 1:
            return LOOKUP_PERMISSION;

        case 2:
            return ADMIN_CONNECTION_PERMISSION;

        case 2048:
            return ROUTER_IN_PERMISSION;

        case 1024:
            return ROUTER_OUT_PERMISSION;

        case 64:
            return UNSUBSCRIBE_PERMISSION;

        case 4096:
            return MQ_ADMIN_SERVICES_PERMISSION;

        case 8192:
            return TRACING_ADMIN_SERVICES_PERMISSION;

        case 16384:
            return NAMING_ADMIN_SERVICES_PERMISSION;

        case 32768:
            return REALM_ADMIN_SERVICES_PERMISSION;
        case 0:
            return DEFAULT_PERMISSION;

        default:
            return null;
        }
    }

    /**
     * Matching ignores case, so "lookup" and "LOOKUP" both give LOOKUP_PERMISSION. strPermission
     * must not be null. An unknown name throws INVALID_PERMISSION, unlike the int lookup, which
     * returns null.
     */
    public static Permission getPermission(String strPermission) throws
            PelvibexException
    {
        if (strPermission.equalsIgnoreCase("CREATE_DURABLE_SUBSCRIBER"))
            return DS_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_SUBSCRIBER"))
            return NDS_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_PUBLISHER"))
            return PUB_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_CONNECTION"))
            return CONNECTION_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_QUEUE_BROWSER"))
            return QUEUE_BROWSER_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_QUEUE_RECEIVER"))
            return QUEUE_RECEIVER_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_QUEUE_SENDER"))
            return QUEUE_SENDER_PERMISSION;
        else if (strPermission.equalsIgnoreCase("LOOKUP"))
            return LOOKUP_PERMISSION;
        else if (strPermission.equalsIgnoreCase("CREATE_ADMIN_CONNECTION"))
            return ADMIN_CONNECTION_PERMISSION;
        else if (strPermission.equalsIgnoreCase("ROUTER_IN"))
            return ROUTER_IN_PERMISSION;
        else if (strPermission.equalsIgnoreCase("ROUTER_OUT"))
            return ROUTER_OUT_PERMISSION;
        else if (strPermission.equalsIgnoreCase("UNSUBSCRIBE"))
            return UNSUBSCRIBE_PERMISSION;
        else if (strPermission.equalsIgnoreCase("MQ_ADMIN_SERVICES"))
            return MQ_ADMIN_SERVICES_PERMISSION;
        else if (strPermission.equalsIgnoreCase("TRACING_ADMIN_SERVICES"))
            return TRACING_ADMIN_SERVICES_PERMISSION;
        else if (strPermission.equalsIgnoreCase("NAMING_ADMIN_SERVICES"))
            return NAMING_ADMIN_SERVICES_PERMISSION;
        else if (strPermission.equalsIgnoreCase("REALM_ADMIN_SERVICES"))
            return REALM_ADMIN_SERVICES_PERMISSION;
        else if(strPermission.equalsIgnoreCase("DEFAULT"))
            return DEFAULT_PERMISSION;
        else
            throw new PelvibexException(PermissionImpl.class, "INVALID_PERMISSION","PermissionImpl.getPermission.toBeFilled0" , strPermission);
    }



    /**
     * True when this object holds every bit of other. With this at 12 and other at 4, 12 & 4 == 4
     * gives true; with the two swapped, 4 & 12 == 4 is not 12, so false. Anything that is not a
     * PermissionImpl, including null, gives false.
     */
    public boolean equals(Object other)
    {
        PermissionImpl o = null;
        if (other instanceof PermissionImpl)
        {
            o = (PermissionImpl)other;
            if ((this.bits & o.bits) == o.bits)
                return true;
        }
        return false;

    }



    /**
     * Walks the sixteen flags from 1 to 32768 and, for each set flag, appends the trimmed name
     * stored in SecurityPermissions.m_strPermissions at the index equal to that flag, separated by
     * " ,". Bits 12 yields the name at 4, then " ,", then the name at 8; bits 0 yields an empty
     * string.
     */
    public String toString()
    {
        StringBuffer strbuff = new StringBuffer();
        int indx = 1;
        int j = 0;
        for (int i = 0; i < 16; i++)
        {
            if ((this.bits & indx) == indx)
            {
                if (j > 0)
                    strbuff.append(" ,");
                strbuff.append(SecurityPermissions.m_strPermissions[indx].
                               trim());
                j++;
            }
            indx <<= 1;
        }
        return new String(strbuff);
    }

    public void readExternal(ObjectInput input) throws ClassNotFoundException,
            IOException
    {
        // Reads back the single int written by writeExternal, so the two methods must keep the
        // same format.
        this.bits = input.readInt();
    }

    public void writeExternal(ObjectOutput output) throws IOException
    {
        output.writeInt(this.bits);
    }

    /**
     * Gives an independent copy that can be changed freely. addPermission and removePermission
     * change the object in place, so calling them on a shared constant would alter it for every
     * user.
     */
    public Object clone()
    {
        PermissionImpl newPermission = new PermissionImpl(0);
        newPermission.bits = this.bits;
        return newPermission;
    }

    int getPermission()
    {
        return bits;
    }

    boolean addPermission(int permission)
    {
        // Values above 65536 are refused and leave bits unchanged. Any other value is ORed in, so
        // adding 4 to 8 gives 12.
        if (permission > 65536)
            return false;
        bits |= permission;
        return true;
    }

    void removePermission(int permission)
    {
        if (permission > 65536)
            return;
        // Clears the given bits: removing 4 from 12 gives 12 & ~4 = 8. Clearing a bit that is not
        // held changes nothing.
        bits &= ~permission;
    }

    boolean hasPermission(int permission)
    {
        // Every requested bit must be set. With bits 12, asking for 4 is true, but asking for 6
        // gives 12 & 6 = 4, so false; asking for 0 is always true.
        if ((bits & permission) == permission)
            return true;
        else
            return false;
    }
}

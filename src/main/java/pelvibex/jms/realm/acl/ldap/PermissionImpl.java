package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.SecurityPermissions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.acl.Permission;

/**
 * Each permission is one bit of an int; the constants below use bits 0 to 15, and the value 0
 * means no permission at all.
 */
public class PermissionImpl implements Permission, Externalizable, RealmErrorCodes
{

	/**
	 * Permission to create Durable Subscriber
	 */

	public static final Permission DS_PERMISSION = new PermissionImpl(32);

	/**
	 * Permission to create a Normal Subscriber
	 */
	public static final Permission NDS_PERMISSION = new PermissionImpl(16);

	/**
	 * Permission to create a Publisher
	 */

	public static final Permission PUB_PERMISSION = new PermissionImpl(8);
	/**
	 * Permission to create a Connection
	 */

	public static final Permission CONNECTION_PERMISSION = new PermissionImpl(4);
	/**
	 * Permission to create a Queue Browser
	 */

	public static final Permission QUEUE_BROWSER_PERMISSION = new PermissionImpl(256);
	/**
	 * Permission to create a Queue Receiver
	 */

	public static final Permission QUEUE_RECEIVER_PERMISSION = new PermissionImpl(128);
	/**
	 * Permission to create a Queue Sender
	 */

	public static final Permission QUEUE_SENDER_PERMISSION = new PermissionImpl(512);
	/**
	 * Permission to look up the administered objects
	 */
	public static final Permission LOOKUP_PERMISSION = new PermissionImpl(1);
	/**
	 * Permission to create an AdminConnection
	 */

	public static final Permission ADMIN_CONNECTION_PERMISSION = new PermissionImpl(2);
	/**
	 * Permission to out routing from the node
	 */

	public static final Permission ROUTER_OUT_PERMISSION = new PermissionImpl(1024);
	/**
	 * Permission to in routing to the node
	 */

	public static final Permission ROUTER_IN_PERMISSION = new PermissionImpl(2048);
	/**
	 * Permission to unsubscribe a durable subscription.
	 */
	public static final Permission UNSUBSCRIBE_PERMISSION = new PermissionImpl(64);

	/**
	 * Permission to connect to the MQ administration services
	 */
	public static final Permission MQ_ADMIN_SERVICES_PERMISSION = new PermissionImpl(4096);

	/**
	 * Permission to connect to the tracing administration services
	 */
	public static final Permission TRACING_ADMIN_SERVICES_PERMISSION = new PermissionImpl(8192);

	/**
	 * Permission to connect to the naming administration services
	 */
	public static final Permission NAMING_ADMIN_SERVICES_PERMISSION = new PermissionImpl(16384);

	/**
	 * Permission to connect to the realm administration services
	 */
	public static final Permission REALM_ADMIN_SERVICES_PERMISSION = new PermissionImpl(32768);

	/**
	 * Default permissions
	 */
	public static final Permission DEFAULT_PERMISSION = new PermissionImpl(0);

	/**
	 * Maps a single-bit value back to its shared constant. Any other value, including a
	 * combination such as 3 or a bit above 32768, gives null.
	 */
	public static Permission getPermission(int n)
	{
		switch (n)
		{
		case 0:
			return (DEFAULT_PERMISSION);
		case 1:
			return (LOOKUP_PERMISSION);
		case 2:
			return (ADMIN_CONNECTION_PERMISSION);
		case 4:
			return (CONNECTION_PERMISSION);
		case 8:
			return (PUB_PERMISSION);
		case 16:
			return (NDS_PERMISSION);
		case 32:
			return (DS_PERMISSION);
		case 64:
			return (UNSUBSCRIBE_PERMISSION);
		case 128:
			return (QUEUE_RECEIVER_PERMISSION);
		case 256:
			return (QUEUE_BROWSER_PERMISSION);
		case 512:
			return (QUEUE_SENDER_PERMISSION);
		case 1024:
			return (ROUTER_OUT_PERMISSION);
		case 2048:
			return (ROUTER_IN_PERMISSION);
		case 4096:
			return (MQ_ADMIN_SERVICES_PERMISSION);
		case 8192:
			return (TRACING_ADMIN_SERVICES_PERMISSION);
		case 16384:
			return (NAMING_ADMIN_SERVICES_PERMISSION);
		case 32768:
			return (REALM_ADMIN_SERVICES_PERMISSION);
		default:
			return (null);
		}
	}

	/**
	 * Names are matched without regard to case. An unknown name throws INVALID_PERMISSION, and a
	 * null name throws NullPointerException at the first comparison.
	 */
	static Permission getPermission(String permStr) throws PelvibexException
	{
		if (permStr.equalsIgnoreCase("CREATE_DURABLE_SUBSCRIBER"))
			return (DS_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_SUBSCRIBER"))
			return (NDS_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_PUBLISHER"))
			return (PUB_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_CONNECTION"))
			return (CONNECTION_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_QUEUE_BROWSER"))
			return (QUEUE_BROWSER_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_QUEUE_RECEIVER"))
			return (QUEUE_RECEIVER_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_QUEUE_SENDER"))
			return (QUEUE_SENDER_PERMISSION);
		if (permStr.equalsIgnoreCase("LOOKUP"))
			return (LOOKUP_PERMISSION);
		if (permStr.equalsIgnoreCase("CREATE_ADMIN_CONNECTION"))
			return (ADMIN_CONNECTION_PERMISSION);
		if (permStr.equalsIgnoreCase("ROUTER_IN"))
			return (ROUTER_IN_PERMISSION);
		if (permStr.equalsIgnoreCase("ROUTER_OUT"))
			return (ROUTER_OUT_PERMISSION);
		if (permStr.equalsIgnoreCase("UNSUBSCRIBE"))
			return (UNSUBSCRIBE_PERMISSION);
		if (permStr.equalsIgnoreCase("MQ_ADMIN_SERVICES"))
			return (MQ_ADMIN_SERVICES_PERMISSION);
		if (permStr.equalsIgnoreCase("TRACING_ADMIN_SERVICES"))
			return (TRACING_ADMIN_SERVICES_PERMISSION);
		if (permStr.equalsIgnoreCase("NAMING_ADMIN_SERVICES"))
			return (NAMING_ADMIN_SERVICES_PERMISSION);
		if (permStr.equalsIgnoreCase("REALM_ADMIN_SERVICES"))
			return (REALM_ADMIN_SERVICES_PERMISSION);
		if (permStr.equalsIgnoreCase("DEFAULT"))
			return (DEFAULT_PERMISSION);
		else
			throw new PelvibexException(PermissionImpl.class, "INVALID_PERMISSION",
					"PermissionImpl.getPermission.toBeFilled0", permStr);
	}

	/*
	 * Given the permission data compared to the reference object this method
	 * returns true when this object holds all permissions of the reference object
	 *
	 * @param refObj - the reference in question
	 *
	 * @return - true when the permissions of @refObj are contained in this one
	 */
	public boolean equals(Object refObj)
	{
		PermissionImpl permission = null;

		if (refObj instanceof PermissionImpl)
		{
			permission = (PermissionImpl) refObj;

			// This is a containment test, not equality. For example, 6 (bits 2 and 4) holds 4, so
			// the result is true, while 4 does not hold 6. DEFAULT (0) is held by every
			// permission.
			if ((permissions & permission.permissions) == permission.permissions)
				return true;
		}
		return false;
	}

	/*
	 * This method returns a printable form of the current permission
	 *
	 * @return - the printable String of the current permission
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		int n = 1;
		int cont = 0;

		// Only bits 0 to 15 are printed, joined by " ,". For example, 5 prints the names stored at
		// indexes 1 and 4. The names array is indexed by the bit value itself, not by bit
		// position.
		for (int i = 0; i < 16; i++)
		{
			if ((permissions & n) == n)
			{
				if (cont > 0)
					sb.append(" ,");
				sb.append(SecurityPermissions.m_strPermissions[n].trim());
				cont++;
			}
			n <<= 1;
		}
		return (new String(sb));
	}

	/*
	 * This method is used to populate the permission object from a stream.
	 *
	 * @param in - the input stream.
	 *
	 * @throws ClassNotFoundException not thrown ever
	 * @throws IOException if the stream could not be read
	 */
	public void readExternal(ObjectInput in) throws ClassNotFoundException,
	    java.io.IOException
	{
		// Reads exactly one int, which must stay in step with writeExternal.
		permissions = in.readInt();
	}

	/*
	 * This method is used to write the permission object into a stream.
	 *
	 * @param out - the output stream.
	 *
	 * @throws IOException if the stream could not be written
	 */
	public void writeExternal(ObjectOutput out) throws java.io.IOException
	{
		out.writeInt(permissions);
	}

	/*
	 * This method returns a new object after cloning this one.
	 *
	 * @return - the cloned object.
	 */
	public Object clone()
	{
		// The bits are copied into a new instance, so changing the clone never alters a shared
		// constant.
		PermissionImpl p = new PermissionImpl(0);

		p.permissions = permissions;

		return p;
	}

	/**
	 * Externalizable needs a public no-argument constructor to rebuild the object before
	 * readExternal fills it.
	 */
	public PermissionImpl()
	{
	}

	/*
	 * PermissionImpl constructor to create a permission with permission value
	 * assigned to it.
	 */
	PermissionImpl(int permissions)
	{
		this.permissions = permissions;
	}

	/*
	 * This method is used to get the permission value.
	 *
	 * @return - the permission value
	 */
	int getPermission()
	{
		return (permissions);
	}

	boolean addPermission(int n)
	{
		// Only values above 65536 are rejected, and they leave the bits unchanged. 65536 itself
		// and negative values are OR-ed in. The method returns false only on rejection.
		if (n > 65536)
			return false;
		else
			permissions |= n;
		return true;
	}

	void removePermission(int n)
	{
		// Uses the same bound as addPermission. Larger values are ignored without notice.
		if (n > 65536)
			return;
		else
			permissions &= ~n;
	}

	boolean hasPermission(int n)
	{
		// True only when every bit of n is set, so an n of 0 is always held.
		return ((permissions & n) == n) ? true : false;
	}

	/*
	 * variable to hold the permissions
	 */
	private int permissions;
}

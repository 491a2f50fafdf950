/*
 * Represents an ACL permission as an int bit mask, with one shared constant per single bit from 1
 * to 32768 plus a zero default. Checks are subset tests: equals and hasPermission succeed when
 * every bit of the other mask is also set here, so a combined mask matches each of its parts.
 * Package code builds combined masks with addPermission and removePermission, and the
 * Externalizable methods carry only the int.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.realm.SecurityPermissions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.acl.Permission;

/**
 * This class implements Permission Interface
 */

public class PermissionImpl implements Permission,Externalizable
{
	
    /**
     * Every constant except DEFAULT_PERMISSION has exactly one bit set, which lets getPermission
     * and toString map bits back to constants and names.
     */
    public static final Permission DS_PERMISSION=new PermissionImpl(32);
    public static final Permission NDS_PERMISSION=new PermissionImpl(16);
    public static final Permission PUB_PERMISSION=new PermissionImpl(8);
    public static final Permission CONNECTION_PERMISSION=new PermissionImpl(4);
    public static final Permission QUEUE_BROWSER_PERMISSION=new PermissionImpl(256);
    public static final Permission QUEUE_RECEIVER_PERMISSION=new PermissionImpl(128);
    public static final Permission QUEUE_SENDER_PERMISSION=new PermissionImpl(512);
    public static final Permission LOOKUP_PERMISSION=new PermissionImpl(1);
    public static final Permission ADMIN_CONNECTION_PERMISSION=new PermissionImpl(2);
    public static final Permission ROUTER_OUT_PERMISSION=new PermissionImpl(1024);
    public static final Permission ROUTER_IN_PERMISSION=new PermissionImpl(2048);
    public static final Permission UNSUBSCRIBE_PERMISSION=new PermissionImpl(64);
    public static final Permission MQ_ADMIN_SERVICES_PERMISSION=new PermissionImpl(4096);
    public static final Permission TRACING_ADMIN_SERVICES_PERMISSION=new PermissionImpl(8192);
    public static final Permission NAMING_ADMIN_SERVICES_PERMISSION=new PermissionImpl(16384);
    public static final Permission REALM_ADMIN_SERVICES_PERMISSION=new PermissionImpl(32768);
    public static final Permission DEFAULT_PERMISSION=new PermissionImpl(0);

	private int value;
	/**
	 * Externalizable needs this public no-argument constructor to rebuild an instance before
	 * readExternal fills in value.
	 */
	public PermissionImpl()
	{
	}

	
	PermissionImpl(int value)
	{
		this.value = value;
	}
	
	/**
	 * Returns a shared constant only for an exact single-bit value or 0. A combined mask such as
	 * 12 (8|4), or any unlisted number, gives null.
	 */
	public static Permission getPermission(int i)
	{
		switch(i)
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
				
			case 8192:
				return TRACING_ADMIN_SERVICES_PERMISSION;
				
			case 1024:
				return ROUTER_OUT_PERMISSION;
				
			case 2048:
				return ROUTER_IN_PERMISSION;
				
			case 4096:
				return MQ_ADMIN_SERVICES_PERMISSION;

			case 16384:
				return NAMING_ADMIN_SERVICES_PERMISSION;
			
			case 32768:
				return REALM_ADMIN_SERVICES_PERMISSION;	
				
			case 64:
				return UNSUBSCRIBE_PERMISSION;
				
			case 0:
				return DEFAULT_PERMISSION;	
				
			default:
		
				return null;
		}
	}
	
    public boolean equals( Object a )
    {
        PermissionImpl localPermissionImpl1 = null;
        if( a instanceof PermissionImpl )
        {
            localPermissionImpl1 = (PermissionImpl) a;
        } else
        {
            return false;
        }

		// Subset test: a mask of 12 equals CONNECTION_PERMISSION (4) because 12&4 is 4, but 4 does
		// not equal 12. A zero argument matches every PermissionImpl.
		if((value & localPermissionImpl1.value) == localPermissionImpl1.value)
			   return  true;
		else
			   return  false;
		   
    }
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		int count = 0;
		// ms walks the 16 bits from 1 up to 32768 and is also the index into the name array, so
		// that array needs an entry at each bit value. For value 5, the names at indexes 1 and 4
		// are joined with " ,".
		int ms=0x00000001;
	
		for( int i = 0; i < 16; i++ )
		{
			if( (value & ms) == ms )
			{
				if( count > 0 )
					buff.append ( " ," );
				buff.append( ( SecurityPermissions.m_strPermissions[ms].trim() ) );
				count++;
			}
			ms <<= 1;
		}
		return new String(buff);
	}

	public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
	{
		// Read instances are new objects, not the shared constants, so only equals, not ==,
		// matches them.
		value = in.readInt();
	}
	public void writeExternal(ObjectOutput out)throws IOException
	{
		out.writeInt(value);
	}

	public Object clone()
	{
		PermissionImpl p = new PermissionImpl(0);
		p.value = this.value;
		return p;

		
	}

	int getPermission()
	{
		return value;
	}

	boolean addPermission(int permission)
	{
		// Masks above 65536 are rejected with false and leave value unchanged. Anything else is
		// ORed in, so adding a bit that is already set still returns true.
		if(permission > 65536)
			return false;

		value |= permission;
		return true;
	}

	void removePermission(int permission)
	{
		// Uses the same bound as addPermission, but out-of-range input is ignored silently. Within
		// range, the given bits are cleared.
		if(permission > 65536)
			return;

		value &=  ~permission;
	}

	boolean hasPermission(int permission)
	{
		// As with equals, passing 0 always returns true.
		if( (value & permission) ==permission)
			return true;
		else
			return false;
	}
}

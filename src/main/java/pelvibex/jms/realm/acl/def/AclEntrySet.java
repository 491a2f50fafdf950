/*
 * Stores the two permission bitmasks an ACL keeps for one principal name, the positive (granted)
 * and the negative (denied) one, each 0 when absent.
 */
package pelvibex.jms.realm.acl.def;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AclEntrySet implements Externalizable
{
	private int negativePermissions=0;
	private int positivePermissions=0;

	//getter
	public int getNegativePermissions()
	{
		return negativePermissions;
	}

	public int getPositivePermissions()
	{
		return positivePermissions;
	}

	public void setNegativePermissions(int perm)
	{
		negativePermissions = perm;
	}

	public void setPositivePermissions(int perm)
	{
		positivePermissions = perm;
	}

	public String toString()
	{
			StringBuffer sb = new StringBuffer();
			sb.append(" ACE-SET : ");
			sb.append("[ ");

			sb.append("PositivePermission : ");
			sb.append(positivePermissions);

			sb.append("  ");

			sb.append("NegativePermission : ");
			sb.append(negativePermissions);

			sb.append(" ]");

			return sb.toString();
	}


	/**
	 * Reads the positive mask and then the negative one, the same order writeExternal writes them;
	 * AclImpl embeds this data in its own stream.
	 */
	public void readExternal(ObjectInput oin)throws IOException,ClassNotFoundException
	{
		positivePermissions = oin.readInt();
		negativePermissions = oin.readInt();
	}

	
	public void writeExternal(ObjectOutput oos) throws IOException
	{
		oos.writeInt(positivePermissions);
		oos.writeInt(negativePermissions);
	}

}

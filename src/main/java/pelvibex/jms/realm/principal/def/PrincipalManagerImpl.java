/*
 * Keeps a file realm's users and groups in two tables. One maps each name to a numeric ID, a type
 * (0 for users, 1 for groups) and password bytes; the other holds each ID's parent and child
 * links. Public methods check that the component has started and treat "admin" and "everyone" as
 * reserved names, then read or update both tables together: a create adds a row to each, and a
 * delete removes memberships before dropping both rows. Passwords are stored as a four-byte
 * big-endian length followed by the password bytes, which encodePassword may spread into nibbles
 * first. The lifecycle must run setLogger and setCache, then configure, create and start; starting
 * reconciles the tables and creates the two reserved principals.
 */
package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.db.ICache;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.def.config.PrincipalManagerConfig;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

public class PrincipalManagerImpl extends DefaultComponent implements PrincipalManager ,LifeCycleErrorCodes,RealmErrorCodes 
{

	/**
	 * Byte width of the length prefix written before each stored password.
	 */
	public static final int SIZE_OF_INT = 4;
	public static final int SIZE_OF_SHORT = 2;

	/**
	 * Static, so every instance shares the reserved principals; they stay null until startService
	 * has run initSpecialPrincipals, so lookups of the reserved names return null before that.
	 */
	private static Everyone everyonePrincipal;
	private static Principal adminPrincipal;
	PrincipalManagerConfig config = null;
	IPelvibexLoggerFactory logger = null;
	IPelvibexLogger realmLogger;
	private ICache			cache;
	private PrincipalTable principalTable;
	private MemberInfoTable memberInfoTable;
       
	public PrincipalManagerImpl() throws PelvibexException 
	{       
		principalTable = new PrincipalTable();
		memberInfoTable = new MemberInfoTable();
	}

	//PrincipalManager Methods---------------------------------------------------------
	public String getRealmName()
	{
		return "FileRealm";
	}

	public Principal getUser(String userName) throws PelvibexException
	{
		if(userName == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		}

		checkStarted();

		// Reserved names resolve to the shared principals without a table lookup; other names go
		// through userPrincipal, which returns a built group when the name has type 1.
		if(isSpecialName(userName)) return getSpecialPrincipal(userName);
		else return userPrincipal(userName);
	}

	public Group getGroup(String groupName) throws PelvibexException
	{
		if(groupName == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		}

		checkStarted();

		// "everyone" is returned as the shared group object, while "admin" is a user and so is
		// refused here.
		if(groupName.equalsIgnoreCase("everyone")) return (Group)getSpecialPrincipal(groupName);
		if(groupName.equalsIgnoreCase("admin"))
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_REQUEST", "INVALID_REQUEST");
		}

		int groupID = principalTable.getPrincipalID(groupName);

		// A non-positive ID means the name is absent.
		if(groupID <= 0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND", "GROUP_NOT_EXISTS");
		}
		if(principalTable.getPrincipalType(groupName) != 1)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_REQUEST", "INVALID_REQUEST");
		}

		PrincipalInfo info = null;
		// A failure reading member links is logged instead of thrown, leaving info null when it
		// reaches buildGroup.
		try
		{
			info = memberInfoTable.getMembers(groupID);
		}
		catch (PelvibexException e)
		{
			realmLogger.error("Exception Occured!! Message is --> "+e.getMessage());
			realmLogger.debug(e);
		}
		realmLogger.trace(PrincipalManagerImpl.class, "trace.PrincipalManagerImpl.getGroups.info", info);
		// Expands the whole membership tree under this group, so the result holds nested groups as
		// well as users.
		return buildGroup(info,groupName);
    }

	public Enumeration getUserNames() throws PelvibexException
	{
		checkStarted();
		// Type code 0 selects users; getGroupNames passes 1 to select groups.
		return principalTable.getPrincipalsOfType((byte) 0);
	}

	public Enumeration getGroupNames() throws PelvibexException
	{
		checkStarted();
		return principalTable.getPrincipalsOfType((byte) 1);
	}

	public Enumeration getGroupsForPrincipal(String userName) throws PelvibexException
	{
		checkStarted();

		int userID = principalTable.getPrincipalID(userName);
		if(userID <= 0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND", "error.PrincipalManagerImpl.noDataFound", userName);
		}

		// The parents of a principal are the groups it belongs to.
		int[] parGroupIDs = memberInfoTable.getMembers(userID).getParents();
		Vector vec = new Vector();
		//Everyone is the superset group, so it is not listed as a group of itself.
		if(!userName.equalsIgnoreCase("everyone")) vec.addElement(everyonePrincipal);

		if(null != parGroupIDs)
		{
			for(int i = 0; i < parGroupIDs.length; i++)
			{
				// Each parent ID is turned back into a name and then into a fully built group
				// through getGroup, so every returned group carries its own members.
				vec.addElement(getGroup(principalTable.getPrincipalName(parGroupIDs[i])));
			}
		}
		return vec.elements();
	}

	public void setCache(ICache cache)
	{
		this.cache = cache;
	}
	/**
	 * Must come before configure, which checks that both logger and cache are set; the logger is
	 * also passed on to both tables.
	 */
	public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException  
	{
		this.logger  = logger;
		this.realmLogger = logger.getLogger("Pelvibex.FMQ.Services.Realm");
		memberInfoTable.setLogger(logger);
		principalTable.setLogger(logger);
	}
	public void _configure(IConfig config) throws PelvibexException
	{
		// Throws unless setLogger and setCache have already been called.
		checkServiced();
		if(config == null || !(config instanceof PrincipalManagerConfig))
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_CONFIG", "PrincipalManagerImpl.configure.toBeFilled0", config);
		}
		this.config = (PrincipalManagerConfig)config;

		// Both tables read their settings from the same config, including the fixed password
		// length that the password methods use.
		memberInfoTable.configure(this.config);
		principalTable.configure(this.config);
	}
	public void _checkServiced() throws PelvibexException  
	{
		if(logger == null || cache == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED", "PrincipalManagerImpl.checkServiced.toBeFilled2");
		}
	}

	public Group createGroup(String groupName) throws PelvibexException
	{
		if(groupName == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		}

		checkStarted();
		// Only the reserved names are refused here; duplicates of ordinary names are left to
		// addPrincipal.
		if(getSpecialPrincipal(groupName) != null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");
		}

		//update Principal table
		int oid = principalTable.addPrincipal(groupName, (byte) 1);

		//update Member Info table
		memberInfoTable.insertRow(oid, null);

		return new GroupImpl(this,groupName, oid);
	}

	public Principal createUser(String userName, String passwd, boolean encoded) throws PelvibexException
	{
		// Blank or whitespace-only names are rejected, and the name is stored trimmed.
		if(userName == null || userName.trim().equals("")) throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		checkStarted();
		if(getSpecialPrincipal(userName) != null) throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");

		int oid = principalTable.addPrincipal(userName.trim(), (byte) 0);
	  
		if(passwd != null )     
      {
			if(encoded)
			{
				byte[] encodedPasswd = encodePassword(passwd);
				// Stores the length prefix followed by the encoded bytes; for example, a 3-byte
				// password encodes to 53 bytes and is stored as 57 bytes, starting with
				// {0,0,0,53}.
				byte[] passwdBytes = new byte[encodedPasswd.length + SIZE_OF_INT];
				System.arraycopy(intToBytes(encodedPasswd.length), 0, passwdBytes,0,SIZE_OF_INT);
				System.arraycopy(encodedPasswd,0,passwdBytes,SIZE_OF_INT,encodedPasswd.length);
				principalTable.updateRow(userName.trim(), passwdBytes);
			}
			else
			{
				// Unencoded passwords are stored as the platform-default bytes of the string, with
				// the same four-byte length prefix.
				byte[] temp = passwd.getBytes();
				byte[] passwdBytes = new byte[temp.length + SIZE_OF_INT];
				System.arraycopy(intToBytes(temp.length), 0, passwdBytes,0,SIZE_OF_INT);
				System.arraycopy(temp,0,passwdBytes,SIZE_OF_INT,temp.length);
				principalTable.updateRow(userName.trim(), passwdBytes);      
			}
		}
		// Every principal gets a member-info row at its own ID, starting with no links.
		memberInfoTable.insertRow(oid, null);

		return new PrincipalImpl(userName.trim(), oid);
	}

	public boolean deleteUser(String userName) throws PelvibexException
	{
		if(userName == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		}

		checkStarted();
		if(isSpecialName(userName))
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED", "DELETION_NOT_AUTHORIZED");
		}

		int userID = principalTable.getPrincipalID(userName);
		// A missing user yields false rather than an exception, while a group name is refused with
		// an exception.
		if(userID <= 0) return false;       
		if(principalTable.getPrincipalType(userName) != 0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_REQUEST", "INVALID_REQUEST");
		}

		// Memberships go first because removeMemberships looks up the ID by name and reads the
		// member-info row, and the two deletions that follow remove both.
		removeMemberships(userName);
		memberInfoTable.deleteMembersInfo(userID);
		principalTable.deletePrincipal(userName);
		return true;
	}

	public boolean deleteGroup(String groupName) throws PelvibexException
	{
		if(groupName == null)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");
		}
		checkStarted();
      
		if(isSpecialName(groupName))
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED", "DELETION_NOT_AUTHORIZED");
		}

		int groupID = principalTable.getPrincipalID(groupName);

		if(groupID <= 0)return false;

		if(principalTable.getPrincipalType(groupName) != 1)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_REQUEST", "INVALID_REQUEST");
		}

		memberInfoTable.getMembers(groupID);

		removeMemberships(groupName);

		memberInfoTable.deleteMembersInfo(groupID);
		principalTable.deletePrincipal(groupName);
		return true;
	}

	public boolean changePassword(String userName, String newPassword, boolean encoded) throws PelvibexException
	{
		checkStarted();
		return changePasswordInternal(userName, newPassword, encoded);
	}

	public byte[] getPrincipal(String userName) throws PelvibexException
	{
		checkStarted();
		if(principalTable.getPrincipalType(userName) != 0)
		{
			return null;
		}
		if(principalTable.getPrincipalID(userName) <= 0)
		{
			return null;
		}
		byte[] temp = principalTable.getPrincipal(userName);

		// The returned array always has the configured password length, however many bytes were
		// stored.
		byte[] passwd = new byte[config.getPasswdLength()];

		System.arraycopy(temp,1,passwd,0,passwd.length);

		return passwd;
	}

	public boolean authenticateUser(String userName, String password) throws PelvibexException
	{
		checkStarted();
		// Unknown names and groups both fail authentication rather than throwing.
		if(principalTable.getPrincipalType(userName) != 0)
		{
			return false;
		}

		if(principalTable.getPrincipalID(userName) <= 0)
		{
			return false;
		}

		byte[] temp = principalTable.getPrincipal(userName);
		byte[] originalPass = new byte[config.getPasswdLength()];

		System.arraycopy(temp,5,originalPass,0,originalPass.length-4);

		realmLogger.info(PrincipalManagerImpl.class, "trace.PrincipalManagerImpl.authenticateUser.pass");

		// The candidate is always nibble-encoded. A candidate whose encoding would not fit after
		// the four-byte prefix fails at once.
		byte[] pass = encodePassword(password);

		if(pass.length > config.getPasswdLength()-SIZE_OF_INT)
		{
			return false;
		}

		// Zero-padding to the configured length lets the stored and candidate buffers be compared
		// position by position.
		byte[] expPass = new byte[config.getPasswdLength()];

		System.arraycopy(pass,0,expPass,0,pass.length);

		realmLogger.info(PrincipalManagerImpl.class, "trace.PrincipalManagerImpl.authenticateUser.givenPass");

		int length = originalPass.length;
		int i = 0;
		for(i = 0; i < length; i++)
		{
			if(expPass[i] != originalPass[i])
			{
				break;
			}
		}
		// The loop breaks on the first differing byte, so i reaches length only when all bytes
		// match.
		if(i != length)
		{
			return false;
		}
		return true;
	}

	//Service Lifecycle Methods---------------------------------------------------------------------
	protected synchronized void createService() throws PelvibexException
	{
		// Binds both tables to the cache supplied through setCache.
		principalTable.create(cache);
		memberInfoTable.create(cache);
	}

	protected synchronized void startService() throws PelvibexException 
	{
		principalTable.start();
		memberInfoTable.start();
		// Reconciliation runs before the reserved principals are looked up, so they are checked
		// against the reconciled tables.
		recoverRows();
		initSpecialPrincipals(principalTable);
	}

	protected synchronized void stopService() throws PelvibexException   
	{
		principalTable.stop();
		memberInfoTable.stop();
	}

	protected synchronized void destroyService()   
	{ 
		// Releases the cache, the config and both tables.
		cache = null;
		config = null;
		memberInfoTable.destroy();
		principalTable.destroy();
		memberInfoTable = null;
		principalTable = null;
	}

	/**
	 * Gives other classes in this package direct access to the tables; GroupImpl and Everyone
	 * receive this manager when they are built.
	 */
	PrincipalTable getPrincipalTbl()
	{
		return principalTable;
	}

	MemberInfoTable getMemberInfoTbl()
	{
		return memberInfoTable;
	}

	//private methods-----------------------------------
	private boolean isSpecialName(String name)
	{
		// The check ignores case, so "ADMIN" and "Everyone" are reserved too.
		if(name.equalsIgnoreCase("admin")) return true;
		if(name.equalsIgnoreCase("everyone")) return true;
		return false;
	}

	private void recoverRows() throws PelvibexException
	{
		realmLogger.info(PrincipalManagerImpl.class, "trace.PrincipalManagerImpl.recovery");
		int principalRowCount = (int)principalTable.getRowCount();
		int memberInfoRowCount = (int)memberInfoTable.getRowCount();

		// Nothing happens unless the principal table has more rows; for example, 7 principal rows
		// against 5 member-info rows give diffRowCount 2.
		if(principalRowCount <= memberInfoRowCount) return;

		int diffRowCount = principalRowCount-memberInfoRowCount;
		for (int i = 1; i <= diffRowCount; i++)
		{
			// Member-info rows are first added at the IDs just past the existing count, 6 and 7 in
			// that example.
			memberInfoTable.insertRow(memberInfoRowCount + i, null);
		}
		for (int i = 1; i <= diffRowCount; i++)
		{
			// Each pass then works on ID memberInfoRowCount + 1, removing its member-info row and,
			// if a name is still stored at that ID, the principal with that name.
			memberInfoTable.deleteMembersInfo((memberInfoRowCount + 1));
			String name = principalTable.getPrincipalName(memberInfoRowCount + 1);
			if(null != name)
			{
				principalTable.deletePrincipal(name);
			}
		}
	}
	private byte[] encodePassword(String passStr)
	{
		byte[] pass = new byte[0];
		// Null or empty input yields a zero-length array.
		if(passStr == null || passStr.length() <= 0) return pass;

		byte[] temp = passStr.getBytes();
		int tempLenght = temp.length;
		int passLength = 0;
		int padding = 0;

		// Pads to the next multiple of 50 beyond the byte count, with at least 4 bytes of padding.
		// For example, 3 input bytes give padding 47 and passLength 53, while 48 bytes give
		// padding 2, which is raised to 4.
		padding = 50 - tempLenght % 50;

		if(padding < 4) padding = 4;
		
		passLength = tempLenght*2 + padding;

		// Sets the step between written positions; for 3 input bytes it is 53 / 6 = 8, so nibbles
		// land at positions 0, 8, …, 40 and the rest stays zero.
		int halfOfPass = passLength / (tempLenght * 2);
		pass = new byte[passLength];
		int tempIndex = 0;

		// each source byte is split into its high and low nibble, spread over the buffer
		for(int i = 0; i < passLength; i+=halfOfPass)
		{
			int quotient = tempIndex / 2;

			// Stops once every input byte has contributed both nibbles, returning the full-length
			// buffer.
			if(quotient >= tempLenght) return pass;

			// Even steps keep the high nibble in place and odd steps the low nibble; for example,
			// byte 0x5A becomes 0x50 and then 0x0A.
			if(tempIndex % 2 == 0 )
				pass[i] = (byte)(temp[quotient] & 0xf0);
			else
				pass[i] = (byte)(temp[quotient] & 0xf);
			tempIndex++;
		}

		return pass;
	}

	private Principal userPrincipal(String userName) throws PelvibexException
	{
		int userID = principalTable.getPrincipalID(userName);
		if(userID <= 0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND", "USER_NOT_EXISTS");
		}

		// A name found here with type 1 is returned as a fully built group.
		if(principalTable.getPrincipalType(userName) == 1)
		{
			return getGroup(userName);
		}
		else
		{
			PrincipalImpl principal = new PrincipalImpl(userName, userID);
			principal.setType((byte) 0);
			return principal;
		}
	}

	private GroupImpl buildGroup(PrincipalInfo rootPinfo, String groupName) throws PelvibexException
	{
		// rootPinfo supplies the group's ID and its child IDs, and each child becomes a member.
		GroupImpl gp = new GroupImpl(this,groupName, rootPinfo.getID());
		gp.setType((byte) 1);

		PrincipalInfo pinfo;

		int[] childs = rootPinfo.getChildren();
		if(null == childs) 
		{
			return gp;
		}

		for(int i = 0; i < childs.length; i++)
		{
         pinfo = memberInfoTable.getMembers(childs[i]);
			String name = principalTable.getPrincipalName(childs[i]);
         byte type = principalTable.getPrincipalType(name);

         // Type 0 children are added as user principals and type 1 children as recursively built
         // groups, so nested groups are expanded to any depth; other types are skipped.
         if(type == 0)
			{
           	gp.addMember(userPrincipal(name));
			}
         else if(type == 1)
			{
            gp.addMember(buildGroup(pinfo,name));
			}
        }
		return gp;
	}

	private boolean changePasswordInternal(String userName, String newPasswd,boolean encoded) throws PelvibexException
	{
		// Only an ID of exactly 0 counts as missing here.
		if(principalTable.getPrincipalID(userName)==0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND", "USER_NOT_EXISTS");
		}
		if(principalTable.getPrincipalType(userName) == 1)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS", "Groups_do_not_have_any_concept_of_password.");
		}
		if(encoded)
		{
			// On the encoded path, the buffer has the fixed configured length and holds the
			// prefix, the encoded bytes and zero fill; encodings longer than that length minus 4
			// are rejected.
			byte[] passwdBytes = new byte[config.getPasswdLength()];
			byte[] pass = encodePassword(newPasswd);

			if(pass.length > config.getPasswdLength()-SIZE_OF_INT)
			{
				throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_PASSWORD", "error.PrincipalManagerImpl.passwdLengthExceeded", userName);
			}

			System.arraycopy(intToBytes(pass.length), 0, passwdBytes,0,SIZE_OF_INT);
			System.arraycopy(pass,0,passwdBytes,SIZE_OF_INT,pass.length);
			principalTable.updateRow(userName.trim(), passwdBytes);
		}
		else
		{
			// The unencoded path uses the same layout with the raw string bytes.
			byte[] pass = new byte[config.getPasswdLength()];
			byte[] passArray = newPasswd.getBytes();

			if(passArray.length > config.getPasswdLength()-SIZE_OF_INT)
			{
				throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_PASSWORD", "error.PrincipalManagerImpl.passwdLengthExceeded", userName);
			}

			System.arraycopy(intToBytes(passArray.length), 0, pass,0,SIZE_OF_INT);
			System.arraycopy(passArray,0,pass,SIZE_OF_INT,passArray.length);
			principalTable.updateRow(userName.trim(), pass);
		}
		return true;
	}

	private void removeMemberships(String userName) throws PelvibexException
	{
		// Serves both users and groups; the ID is read by name, so this must run before the
		// principal row is deleted.
		int userID = principalTable.getPrincipalID(userName);

		if(userID <= 0)
		{
			throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND", "error.PrincipalManagerImpl.noDataFound", userName);
		}
		
		PrincipalInfo pinfo = memberInfoTable.getMembers(userID);

		//Parents.........................................
		int[] parentIDs = pinfo.getParents();
		// Detaches this principal from every group that lists it as a member.
		if(null != parentIDs)
		{
			for(int i = 0; i < parentIDs.length; i++)
			{
				memberInfoTable.removeUserFromGroup(parentIDs[i],userID);
			}
		}

		//Children..........................................
		int[] childIDs = pinfo.getChildren();
		// Removes each of this principal's own members from it.
		if(null != childIDs)
		{
			for(int i = 0; i < childIDs.length; i++)
			{
				memberInfoTable.removeUserFromGroup(userID,childIDs[i]);
			}
		}

	}

	private void initSpecialPrincipals(PrincipalTable ptable) throws PelvibexException
	{
		//Admin Principal............................
		int oid = principalTable.getPrincipalID("admin");
		// The admin user is created on first start, with a default password set through the
		// encoded path; an existing row is kept as it is.
		if(oid <= 0)
		{
			//create admin principal
			oid = principalTable.addPrincipal("admin", (byte) 0);
			memberInfoTable.insertRow(oid, null);
			this.changePasswordInternal("admin","passwd",true);
		}
		adminPrincipal = new PrincipalImpl("admin", oid);

		//Everyone Principal....................................
		oid = principalTable.getPrincipalID("everyone");
		// "everyone" is created as a group with no member links; getGroupsForPrincipal adds it to
		// each result itself.
		if(oid <= 0)
		{
			//create everyone principal
			oid = principalTable.addPrincipal("everyone", (byte) 1);
			memberInfoTable.insertRow(oid, null);  
		}

		everyonePrincipal = new Everyone(this, oid, realmLogger);
	}

	private Principal getSpecialPrincipal(String name)
	{
		// Returns null for ordinary names, and for reserved names before start.
		if(name.equalsIgnoreCase("admin")) return adminPrincipal;
		if(name.equalsIgnoreCase("everyone")) return everyonePrincipal;
		return null;
	}

	private byte[] intToBytes(int i)
	{
		// Big-endian, with the highest byte first; for example, 53 becomes {0,0,0,53} and 258
		// becomes {0,0,1,2}.
		byte[] b = new byte[SIZE_OF_INT];

		b[0] = (byte)(i >> 24);
		b[1] = (byte)(i >> 16);
		b[2] = (byte)(i >> 8);
		b[3] = (byte)(i);

		return b;
	}
}

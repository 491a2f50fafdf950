/*
 * Persists principal names in the cache table PRINCIPAL_TBL and keeps two in-memory maps between
 * upper-cased names and numeric IDs. An ID is the table row index plus one, so 0 can mean not
 * found. The expected call order is setLogger and configure, then create with the cache, then
 * start, which opens or creates the table and loads every undeleted row into the maps.
 * addPrincipal and deletePrincipal write to the table and sync it before updating the maps. stop
 * only empties the maps; destroy also closes the table and drops both maps.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.def.config.AclManagerConfig;

import java.util.Hashtable;

/*
  This class is responsible for all db interaction from
  the Principal table. It stores the name to id mapping for
  all the principals in the realm.
*/

class PrincipalTable implements RealmErrorCodes
{
 	IPelvibexLoggerFactory  logger;
 	IPelvibexLogger	       realmLogger;

	public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
	{
		this.logger = logger;
		this.realmLogger = logger.getLogger("Pelvibex.FMQ.Services.Realm");
	}
	private static final String TABLE_NAME = "PRINCIPAL_TBL";

	//Name to Value mapping
	private Hashtable principalIds  = new Hashtable();

	//Value to name mapping
	private Hashtable principalNames = new Hashtable();

 	private ICache                   cache;
	private ICacheTable              table;

	private AclManagerConfig config;

	public void configure(AclManagerConfig conf)
	{
		config = conf;
	}
	public void destroy()
	{
		principalNames.clear();
		principalIds.clear();
		principalIds = null;
		principalNames  = null;
		try
		{
			// A failure closing the table is ignored, and the finally block still clears the
			// reference.
			table.close();
		}
		catch(PelvibexException e)
		{

		}
		finally
		{
			table = null;
		}
	}
	int getPrincipalID(String name)
	{
		// Keys are stored in upper case, so the lookup is upper-cased too. A result of 0 means the
		// name is unknown, which callers test with <= 0.
		Object id = principalIds.get(name.toUpperCase());
		if(id == null)
		{
			return 0;
		}

		return ((Integer)id).intValue();
	}

	String getPrincipalName(int id)
	{
		// Returns null for an ID with no entry.
		return (String)principalNames.get(new Integer(id));
	}

	void create(ICache cache) throws PelvibexException
	{
		this.cache = cache;
	}

	void start() throws PelvibexException
	{
		loadTable(cache);
	}

	void stop() throws PelvibexException
	{
		principalNames.clear();
		principalIds.clear();
	}

	int addPrincipal(String name) throws PelvibexException
	{
		if(name == null)
		{
			throw new PelvibexException(PrincipalTable.class,
			    "INVALID_ARGUMENTS",
				"NULL_ARGUMENT");
		}

		// Normalising here makes "admin " and "ADMIN" the same key, so the second add throws
		// PRINCIPAL_ALREADY_EXISTS.
		name = name.toUpperCase().trim();

		Object id = principalIds.get(name);

		if(id != null)
		{
			throw new PelvibexException(PrincipalTable.class,
                                      "PRINCIPAL_ALREADY_EXISTS",
                                      "PRINCIPAL_ALREADY_EXISTS");
		}
		// The stored bytes use the platform default charset, which is the same one loadTable
		// decodes with.
		byte bName[] = name.getBytes();

		long ret = table.insert(bName, 0, bName.length);
		realmLogger.trace(PrincipalTable.class,
			"trace.PrincipalTable.add",
			new Integer((int)ret+1),
			TABLE_NAME);

		for(int i = 0; i < bName.length; i++)
		{
			realmLogger.trace(bName[i] + " , ");
		}
		table.sync();
		// An ID is the row index plus one: an insert at row 4 yields ID 5, and loadTable rebuilds
		// the same ID from the same row.
		Integer iD = new Integer((int)ret+1);
		principalIds.put(name, iD);
		principalNames.put(iD, name);

		return (int)ret+1;
	}

	int deletePrincipal(String name) throws PelvibexException
	{
		Object id = principalIds.get(name.toUpperCase());
		if(id == null)
		{
			return 0;
		}

		// Maps ID 5 back to row 4 and deletes only that row. An unknown name returns 0 without
		// touching the table.
		table.deleteRange(((Integer)id).longValue() - 1, ((Integer)id).longValue() - 1);
		table.sync();

		principalIds.remove(name.toUpperCase());
		principalNames.remove(id);

		return ((Integer)id).intValue();
	}

	private void loadTable(ICache cache) throws PelvibexException
	{

		if (cache.isTableExisting(TABLE_NAME)) //opentable
			table = cache.openTable(TABLE_NAME, true);
		else
		{   //create table
			// A new table's record length is the configured maximum ACEs per ACL times 12, so
			// configure must run before the first start.
			table = cache.createTable(TABLE_NAME,
				config.getMaxAcePerAcl() * 12,
				1000,
				true,
				false,
				true);
			table.open(true);
		}
		if (table.getUndeletedRowCount() == 0)
			return;

		realmLogger.trace(PrincipalTable.class,
			"trace.PrincipalTable.loading1", TABLE_NAME);
		int i = (int) table.getFirstRowIndex();
		// Deleted rows are skipped. A row that fails to read is logged at debug level and left out
		// of the maps rather than stopping the load.
		while(i <= table.getLastRowIndex())
		{
			if(!table.isRowDeleted(i))
			{
				byte data[] = new byte[table.getDataLength(i)];

				try
				{

					table.read(i, 0, data, 0, data.length);
					String s = new String(data,0,data.length);

					realmLogger.trace(PrincipalTable.class,
						"trace.PrincipalTable.loading2",
						s,
						new Integer(i));

					principalIds.put(s.toUpperCase().trim(), new Integer(i+1));
					principalNames.put(new Integer(i+1), s.toUpperCase().trim());

				}
				catch(PelvibexException fe)
				{
					realmLogger.debug(fe);

				}
			}
			i++;
		}
	}

}

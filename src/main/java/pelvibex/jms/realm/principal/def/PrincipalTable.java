/*
 * Keeps the realm's principals in a cache table named PRINCIPAL_TBL and mirrors them in three
 * hashtables keyed by upper-cased name and by id. Each row holds a type byte, then a password area
 * of config.getPasswdLength() bytes, then the name bytes. A principal's id is its row index plus
 * one, so 0 can mean not found. configure must run before start, because the row layout comes from
 * the config, and create must supply the cache that start loads from. Changes go to the table and
 * are synced before the hashtables change.
 */
package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.def.config.PrincipalManagerConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PrincipalTable implements RealmErrorCodes
{
    private static final String   TABLE_NAME       = "PRINCIPAL_TBL";
    private PrincipalManagerConfig config = null;
    private IPelvibexLogger       logger;
    /**
     * Offset of the name bytes in a row: the type byte plus the password area, so 155 with the
     * default config.
     */
    private int                  dataOffset;
    /**
     * Name to Byte type; it holds the same keys as principalIds.
     */
    private Hashtable            principalTypes    = new Hashtable();
    /**
     * Upper-cased name to Integer id, where the id is the row index plus one.
     */
    private Hashtable            principalIds      = new Hashtable();
    /**
     * Reverse of principalIds, from id to name.
     */
    private Hashtable            idToName          = new Hashtable();
    private ICacheTable          table;
    private ICache               cache;
    

    PrincipalTable()
         throws PelvibexException
    {

    }

    /**
     * Must be called before stop, destroy or start can log a failure, because those paths call
     * logger directly.
     */
    public void setLogger(IPelvibexLoggerFactory factory)
        throws PelvibexException
    {
        this.logger = factory.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    public void configure(PrincipalManagerConfig config)
    {
        this.config     = config;
        // The +1 reserves byte 0 of each row for the type.
        dataOffset      = this.config.getPasswdLength() + 1;
    }

    public void stop()
    {
        try
        {
            // Unlike destroy, the hashtables and the table field are kept, so a later start can
            // reopen the table and fill them again.
            principalIds.clear();
            idToName.clear();
            principalTypes.clear();
            table.close();
        }
        catch (PelvibexException e)
        {
            // A failed close is only logged, so stop never throws.
            logger.debug(PrincipalTable.class, "debug.PrincipalManagerImpl.stop", e.getMessage(), e);
        }
    }

    public void destroy()
    {
        principalIds.clear();
        idToName.clear();
        principalTypes.clear();
        principalIds    = null;
        idToName        = null;
        principalTypes    = null;
        config    = null;

        try
        {
            table.close();
        }
        catch (PelvibexException e)
        {
            logger.debug(PrincipalTable.class, "debug.PrincipalManagerImpl.destroy", e.getMessage(), e);
        }
        finally
        {
            table = null;
        }
    }

    byte[] getPrincipal(String name)
                 throws PelvibexException
    {
        if (name == null)
            return null;

        // Lookups upper-case the name but do not trim it, so the caller must pass the name already
        // trimmed for it to match.
        Integer  integer    = (Integer) principalIds.get(name.toUpperCase());

        if (integer == null)
            throw new PelvibexException(PrincipalTable.class, "NO_DATA_FOUND",
                "error.PrincipalManagerImpl.noDataFound", name);

        // Turns the id back into a row index, for example id 1 to row 0.
        int          i       = integer.intValue() - 1;

        // A mapped id whose row the table reports as deleted is also treated as absent.
        if (table.isRowDeleted(i))
            throw new PelvibexException(PrincipalTable.class, "NO_DATA_FOUND",
                "error.PrincipalManagerImpl.noDataFound", name);

        // Copies the whole row: the type byte, the password area and the name.
        byte[]          data    = new byte[table.getDataLength(i)];

        table.read(i, 0, data, 0, data.length);
        return data;
    }


    int getPrincipalID(String name)
    {
        Integer  integer    = (Integer) principalIds.get(name.toUpperCase());
        if (integer == null)
        {
            // 0 is never a real id because ids start at 1.
            return 0;
        }
        return integer.intValue();
    }

    Enumeration getPrincipalsOfType(byte type)
    {
        Vector vector = new Vector();
        Enumeration enumeration = principalIds.keys();

        while (enumeration.hasMoreElements())
        {
            String          string       = (String) enumeration.nextElement();

            // Relies on every key in principalIds also being in principalTypes, which
            // addPrincipal, deletePrincipal and loadTable keep in step.
            if (((Byte) principalTypes.get(string)).byteValue() == type)
                vector.addElement(string);
        }

        return vector.elements();
    }
    
    String getPrincipalName(int id)
    {
        return (String)idToName.get(new Integer(id));
    }

    byte getPrincipalType(String name)
    {
        Byte type = (Byte) principalTypes.get(name.toUpperCase());
        if (type == null)
        {
            // -1 signals an unknown name.
            return -1;
        }
        return type.byteValue();
    }
    
    long getRowCount()
                throws PelvibexException
    {
        // Counts from row 0 through the last index, so deleted rows are included.
        return (table.getLastRowIndex() + 1);
    }

    void create(ICache cache)
                throws PelvibexException
    {
        this.cache = cache;
    }

    void start()
            throws PelvibexException
    {
        loadTable(cache);
    }

    /* returns the new key value; throws if the principal already exists */
    int addPrincipal(String name, byte type)
              throws PelvibexException
    {
        if (name == null)
            throw new PelvibexException(PrincipalTable.class, "INVALID_ARGUMENTS", "NULL_ARGUMENT");

        // For example "  alice " becomes "ALICE", the same form that the load and the lookups use.
        name = name.trim().toUpperCase();

        if (((Integer) principalIds.get(name)) != null)
            throw new PelvibexException(PrincipalTable.class, "PRINCIPAL_ALREADY_EXISTS");

        int     rownumber;
        byte[]  nameBytes = name.getBytes();
        // For "ALICE" with the default config the row is 155 + 5 = 160 bytes, and the password
        // area stays zero until updateRow writes it.
        byte[]  data    = new byte[dataOffset + nameBytes.length];

        data[0] = type;
        System.arraycopy(nameBytes, 0, data, dataOffset, nameBytes.length);

        try
        {
            rownumber = (int) table.insert(data, 0, data.length);
        }
        catch (PelvibexException fex)
        {
            Throwable th = fex.getCause();
            // Only an IOException cause with this exact message is turned into DISK_FULL; every
            // other failure is rethrown unchanged.
            if(th!=null && th instanceof IOException && "No space left on device".equalsIgnoreCase(th.getMessage()))
                throw new PelvibexException(PrincipalTable.class,"DISK_FULL","error.PrincipalTable.addPrincipal.toBeFilled1",th);
            else
                throw fex;
        }

        // Syncs before the hashtables are touched, so a failed insert or sync leaves the in-memory
        // state as it was.
        table.sync();

        // Row 0 gets id 1, which keeps 0 free as the not-found value.
        Integer id = new Integer(rownumber + 1);
        principalIds.put(name, id);
        principalTypes.put(name, new Byte(type));
        idToName.put(id,name);

        return rownumber+1;
    }

    int deletePrincipal(String name)
                 throws PelvibexException
    {
        Integer  integer    = (Integer) principalIds.get(name.toUpperCase());

        // Returns 0 for an unknown name, otherwise the id that was removed.
        if (integer == null)
            return 0;

        // A range whose start and end are the same row deletes only that principal's row.
        table.deleteRange(integer.longValue() - 1, integer.longValue() - 1);

        table.sync();

        // hashtables should be modified only after the corresponding operation is successfull.
        principalIds.remove(name.toUpperCase());
        principalTypes.remove(name.toUpperCase());
        idToName.remove(integer);

        return integer.intValue();
    }


    boolean updateRow(String name, byte[] password)
               throws PelvibexException
    {
        // validate parameters
        if((name==null)||(password==null))
            throw new PelvibexException(PrincipalTable.class,"INVALID_ARGUMENTS");

        name = name.toUpperCase().trim();

        // get Object
        Integer integer  = (Integer) principalIds.get(name);
        if(integer==null)
        {
            // object not found, throw exception
            throw new PelvibexException(PrincipalTable.class,"NO_DATA_FOUND");
        }

        // The limit is the size of the password area, not getMaxPasswdLength, so 154 bytes with
        // the default config. The replace that follows writes starting at row offset 1, just after
        // the type byte.
        if (password.length>config.getPasswdLength())
            throw new PelvibexException(PrincipalTable.class,"INVALID_PASSWORD", "error.PrincipalManagerImpl.passwdLengthExceeded", name);

        // update row
        table.replace((integer.longValue()-1), 1, password, 0, password.length);
        table.sync();

        // return success
        return true;
    }

    private void loadTable(ICache cache)
                    throws PelvibexException
    {
        // Reopens an existing table; otherwise it creates one and opens it.
        if (cache.isTableExisting(TABLE_NAME))
        {
            table    = cache.openTable(TABLE_NAME, true);
        }
        else
        {
            table    = cache.createTable(TABLE_NAME, dataOffset, 1000, true, false, true);
            table.open(true);
        }

        // An empty table leaves the hashtables empty.
        if (table.getUndeletedRowCount() == 0)
            return;

        // Walks the whole index range and skips deleted rows, because ids depend on row positions.
        for (int i = (int) table.getFirstRowIndex(); i <= table.getLastRowIndex(); i++)
        {
            if (table.isRowDeleted(i))
                continue;

            byte[]  data    = new byte[table.getDataLength(i)];

            try
            {
                table.read(i, 0, data, 0, data.length);

                // The name is every byte after dataOffset; it is upper-cased and trimmed so the
                // keys match those that addPrincipal produces.
                String name    = new String(data, dataOffset, data.length - dataOffset);
                
                principalIds.put(name.toUpperCase().trim(), new Integer(i + 1));
                principalTypes.put(name.toUpperCase().trim(), new Byte(data[0]));
                idToName.put(new Integer(i + 1), name.toUpperCase().trim());
                
            }
            catch (PelvibexException e)
            {
                // A row that cannot be read is logged and skipped, so that principal stays absent
                // from the hashtables.
                logger.debug(PrincipalTable.class, "debug.PrincipalManagerImpl._loadPrimaryKeys", new Integer(i), e);
            }
        }
    }
}

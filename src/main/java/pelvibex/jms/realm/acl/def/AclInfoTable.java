/*
 * Stores ACLs as rows of a cache table and keeps two in-memory maps between upper-cased, trimmed
 * ACL names and ACL ids, where an id is the row index plus one. Each row holds a fixed area of
 * maxAcePerAcl slots of 12 bytes, followed by the ACL name bytes. Each slot holds a principal id,
 * then positive and then negative permission ints, and unused slots stay zero. Calls must run
 * setLogger, configure, create and start in that order: configure logs through the logger, and
 * start opens or creates the table and rebuilds the maps from its undeleted rows. The table is
 * null until start; stop clears only the maps, while destroy also closes the table.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.def.config.AclManagerConfig;
import pelvibex.jms.util.Converter;

import java.io.IOException;
import java.security.acl.Acl;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class AclInfoTable implements RealmErrorCodes {
    private static final int SIZE_OF_INT = 4;
    /**
     * One slot is three 4-byte ints at offsets 0, 4 and 8: principal id, positive permissions,
     * negative permissions.
     */
    private static final int ACE_ENTRY_SIZE = 4 * 3;    // 12 bytes
    IPelvibexLoggerFactory logger;
    private IPelvibexLogger log;

    private AclManagerConfig config;

    /**
     * Keys are the upper-cased trimmed names and values the ACL ids (row index + 1); idToName is
     * the exact inverse, and every method that changes one map changes the other.
     */
    private Hashtable nameToId;
    private Hashtable idToName;
    private ICacheTable table;
    private String tableName = "ACL_TABLE";
    private PrincipalTable principalTable;
    private ICache cache;

    AclInfoTable(PrincipalTable t) throws PelvibexException {
        nameToId = new Hashtable();
        idToName = new Hashtable();

        principalTable = t;
    }

    /**
     * Enumerates the normalised names currently loaded, which is empty before start and after
     * stop.
     */
    public Enumeration getAclNames() {
        return nameToId.keys();
    }

    public void setLogger(IPelvibexLoggerFactory lgf)
            throws PelvibexException {
        logger = lgf;
        log = logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Must follow setLogger, since it traces through log; the stored config fixes the slot count
     * used by every row read and write below.
     */
    public void configure(AclManagerConfig config) {
        this.config = config;
        log.trace(AclInfoTable.class, "MAX_ACE_PER_ACL", new Integer(this.config
                .getMaxAcePerAcl()));
    }

    /**
     * A close failure is only logged at debug level, and the table reference is dropped either
     * way.
     */
    public void destroy() {
        idToName.clear();
        nameToId.clear();
        nameToId = null;
        idToName = null;
        try {
            table.close();
        } catch (PelvibexException fe) {
            log
                    .debug(AclInfoTable.class,"trace.AclInfoTable.destroy.toBeFilled2",fe);
        } finally {
            table = null;
        }
    }

    /**
     * Returns the ACL's filled slots flattened into triples of principal id, positive and negative
     * permissions. Slots are read in order, and a slot is kept only when its principal id is above
     * zero, so with maxAcePerAcl 4 and two filled slots the result has 6 ints. A null name, an
     * unknown name or a deleted row throws instead of returning an empty array.
     */
    int[] getAclInfo(String name) throws PelvibexException {
        if (name == null)
            throw new PelvibexException(AclInfoTable.class,"INVALID_ARGUMENTS", "ACL_Name_Is_NULL");
        Integer I = (Integer) nameToId.get(name.toUpperCase().trim());

        if (I == null) {
            throw new PelvibexException(AclInfoTable.class,"NO_DATA_FOUND");
        }

        // Ids are one-based so that 0 can mean not found in getAclID; the row index is the id
        // minus one.
        int rowIndex = I.intValue() - 1;

        if (table.isRowDeleted(rowIndex)) {
            // if deleted suspected, state should be checked.
            throw new PelvibexException(AclInfoTable.class,"NO_DATA_FOUND");
        }

        // Reads the whole row, name bytes included, though only the first maxAcePerAcl * 12 bytes
        // are decoded below.
        byte[] bytes = new byte[table.getDataLength(rowIndex)];

        int val;
        table.read(rowIndex, 0, bytes, 0, bytes.length);
        Vector v = new Vector();
        for (int i = 0; i < config.getMaxAcePerAcl(); i++) {

            val = Converter.bytesToInt(bytes, i * ACE_ENTRY_SIZE);

            if (val > 0) {
                v.addElement(new Integer(val));
                v.addElement(new Integer(Converter.bytesToInt(bytes,
                        i * ACE_ENTRY_SIZE + SIZE_OF_INT)));
                v.addElement(new Integer(Converter.bytesToInt(bytes,
                        i * ACE_ENTRY_SIZE + SIZE_OF_INT
                                + SIZE_OF_INT)));
            }
        }

        Integer[] i = new Integer[v.size()];
        v.copyInto(i);
        int[] out = new int[i.length];

        log.trace(AclInfoTable.class, "trace.AclInfoTable.getAclInfo.toBeFilled3", name);
        for (int j = 0; j < out.length; ++j) {
            out[j] = i[j].intValue();
            log.trace(AclInfoTable.class, "trace.AclInfoTable.getACLInfo",new Integer(out[j]));
        }

        return out;
    }

    /**
     * Returns 0 for an unknown name, which callers test with > 0; a null name throws
     * NullPointerException from toUpperCase.
     */
    int getAclID(String name) {
        Integer I = (Integer) nameToId.get(name.toUpperCase().trim());
        return I == null ? 0 : I.intValue();
    }

    /**
     * Only keeps the cache; the table is opened later by start through loadTable.
     */
    void create(ICache jcmCache) throws PelvibexException {
        cache = jcmCache;
    }

    void start() throws PelvibexException {
        loadTable(cache);
    }

    /**
     * Clears the maps but leaves the table open; a later start runs loadTable again to rebuild
     * them from the rows.
     */
    void stop() throws PelvibexException {
        nameToId.clear();
        idToName.clear();
    }

    /**
     * Inserts the given ACL info and returns the acl id. If the ACL with given
     * name already exists, ACL_ALREADY_EXISTS exception will be thrown
     */
    int insertAclInfo(Acl acl) throws PelvibexException {

        if (acl == null || acl.getName() == null) {
            throw new PelvibexException(AclInfoTable.class,"INVALID_ARGUMENTS");
        }

        // Callers must pass an AclImpl; any other Acl implementation fails here with
        // ClassCastException.
        AclImpl ia = (AclImpl) acl;

        String name = ((AclImpl) acl).getName().toUpperCase().trim();

        Integer I = (Integer) nameToId.get(name);
        if (I != null) {
            throw new PelvibexException(AclInfoTable.class,"ACL_ALREADY_EXISTS", "ACL.already.exists", name);
        }

        // convert acl to byte array

        byte[] bytes = new byte[config.getMaxAcePerAcl() * ACE_ENTRY_SIZE
                + name.toUpperCase().getBytes().length];

        // The row is sized for every slot plus the name's bytes in the platform default charset:
        // with maxAcePerAcl 10 and name QUEUE1 it is 120 + 6 = 126 bytes, and the name starts at
        // offset 120.
        Hashtable acleList = ia.getACEHash();

        // inserts principal permissions into bytes.
        int index = 0;
        if (acleList != null) {
            // More entries than slots are rejected before anything is written; slots are filled in
            // Hashtable enumeration order, not in the order the entries were added.
            if (ia.getACEHash().size() > config.getMaxAcePerAcl()) {
                throw new PelvibexException(AclInfoTable.class,
                        "OUT_OF_RANGE_ERROR", "ACE_OUT_OF_RANGE_ERROR");
            }

            int val;
            Enumeration en = acleList.keys();

            while (en.hasMoreElements()) {
                String ownerName = (String) en.nextElement();
                AclEntrySet set = (AclEntrySet) acleList.get(ownerName);

                // enter aclentry principal index first
                val = principalTable.getPrincipalID(ownerName);
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE);
                // enter positive permissions
                val = set.getPositivePermissions();
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE
                        + SIZE_OF_INT);
                // enter negative permissions
                val = set.getNegativePermissions();
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE
                        + SIZE_OF_INT + SIZE_OF_INT);
                index++;
            }
        }

        // inserts acl name to block
        System.arraycopy(name.toUpperCase().getBytes(), 0, bytes,
                config.getMaxAcePerAcl() * ACE_ENTRY_SIZE, name
                        .toUpperCase().getBytes().length);
                        
        // The name was copied at the fixed offset maxAcePerAcl * 12, after all slots even when
        // fewer entries were written, so loadTable can find it at the same offset in every row.
        int rowIndex;
        try
        {
	        rowIndex = (int) table.insert(bytes, 0, bytes.length);
	    }
		catch(PelvibexException fe)
		{
			Throwable t = fe.getCause();
			// Only an IOException cause whose message matches the no-space text, ignoring case, is
			// reported as DISK_FULL; any other insert failure is rethrown unchanged.
			if(t instanceof IOException && ("No space left on device").equalsIgnoreCase(t.getMessage())) 
				throw new PelvibexException(AclInfoTable.class,"DISK_FULL","error.AclInfoTable.insertAclInfo.toBeFilled1",t);
			else
				throw fe;
		}
		                    
        // The maps are updated only after the insert and sync succeed, so a failed write leaves no
        // name registered.
        table.sync();
        nameToId.put(name, new Integer(rowIndex + 1));
        idToName.put(new Integer(rowIndex + 1), name);
        // Returns the new one-based id; a row inserted at index 4 gets id 5.
        return rowIndex + 1;
    }

    /**
     * Returns false for an unknown name without touching the table. Otherwise it deletes the
     * single row id - 1, syncs, and then removes the name from both maps.
     */
    boolean deleteAclInfo(String name) throws PelvibexException {
        Integer I = (Integer) nameToId.get(name.toUpperCase().trim());
        if (I == null)
            return false;
        log.trace(AclInfoTable.class,"debug.AclInfoTable.deleteAclInfo.deleting", name);
        table.deleteRange(I.longValue() - 1, I.longValue() - 1);
        table.sync();

        nameToId.remove(name.toUpperCase().trim());
        idToName.remove(I);
        return true;
    }

    /**
     * Rewrites only the slot area of the existing row at offset 0, leaving the stored name bytes
     * in place. The buffer starts zero-filled, so slots beyond the new entry count are cleared. An
     * unknown name throws NO_DATA_FOUND rather than inserting.
     */
    boolean updateAclInfo(String name, Acl acl) throws PelvibexException {
        if (name == null || acl == null)
            throw new PelvibexException(AclInfoTable.class,"INVALID_ARGUMENTS");

        // Normalised the same way as at insert, so lookups ignore case and outer spaces.
        name = name.toUpperCase().trim();
        Integer I = (Integer) nameToId.get(name);
        if (I == null)
            throw new PelvibexException(AclInfoTable.class,"NO_DATA_FOUND");

        Hashtable acleList = ((AclImpl) acl).getACEHash();
        byte[] bytes = new byte[config.getMaxAcePerAcl() * ACE_ENTRY_SIZE];

        // inserts principal permissions into bytes.
        int index = 0;
        if (acleList != null) {
            if (acleList.size() > config.getMaxAcePerAcl()) {
                throw new PelvibexException(AclInfoTable.class,"OUT_OF_RANGE_ERROR", "ACE_OUT_OF_RANGE_ERROR");
            }

            int val;
            Enumeration en = acleList.keys();

            while (en.hasMoreElements()) {
                String ownerName = (String) en.nextElement();
                AclEntrySet set = (AclEntrySet) acleList.get(ownerName);

                // enter aclentry principal index first
                val = principalTable.getPrincipalID(ownerName);
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE);
                // enter positive permissions
                val = set.getPositivePermissions();
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE
                        + SIZE_OF_INT);
                // enter negative permissions
                val = set.getNegativePermissions();
                Converter.intToBytes(val, bytes, index * ACE_ENTRY_SIZE
                        + SIZE_OF_INT + SIZE_OF_INT);
                index++;
            }
        }

        log.trace(AclInfoTable.class, "trace.AclInfoTable.update.updating",new Long(I.longValue()));
        for (int i = 0; i < bytes.length; i++)
            log.trace(bytes[i] + " , ");
        // The row index is the id minus one, as in getAclInfo.
        table.replace(I.longValue() - 1, 0, bytes, 0, bytes.length);
        table.sync();
        log.trace(AclInfoTable.class, "debug.AclInfoTable.update.dest", acl.getName());
        log.trace(AclInfoTable.class, "debug.AclInfoTable.update.with", acl);
        return true;
    }

    /**
     * Opens the existing table or creates one whose record size is the slot area, then registers
     * each undeleted row. The name is taken from the bytes after the slot area and decoded with
     * the default charset. A row that fails to read is logged and skipped, and loading goes on
     * with the next row.
     */
    private void loadTable(ICache cache) throws PelvibexException {
        if (cache.isTableExisting (tableName))
            table = cache.openTable (tableName, true);
        else {
            table = cache.createTable (
            					tableName,
                                config.getMaxAcePerAcl() * ACE_ENTRY_SIZE,
                                1200,
                                true,
                                false,
                                true);
            table.open (true);
        }

        // An empty table needs no scan.
        if (table.getUndeletedRowCount () == 0)
            return;

        log.trace (AclInfoTable.class,"trace.AclInfoTable.loading1", tableName);
        for (int i = (int) table.getFirstRowIndex ();
                i <= table.getLastRowIndex ();
                ++i)
            if (!table.isRowDeleted (i)) {
                byte[] b = new byte [
                        table.getDataLength (i) -
                        config.getMaxAcePerAcl () * ACE_ENTRY_SIZE];

                try {
                    table.read (
                            i,
                            config.getMaxAcePerAcl () * ACE_ENTRY_SIZE,
                            b,
                            0,
                            b.length);

                    String name = new String (b, 0, b.length);

                    log.trace (AclInfoTable.class,"trace.AclInfoTable.loading2", name, new Integer (i));
                    // Row i gets id i + 1, matching the ids insertAclInfo returns.
                    nameToId.put (name.toUpperCase ().trim (), new Integer (i + 1));
                    idToName.put (new Integer (i + 1), name.toUpperCase ().trim ());
                } catch (PelvibexException fe) {
                    log.error (AclInfoTable.class,"error.AclInfoTable._loadPrimaryKeys.toBeFilled4",new Integer (i),fe.getMessage ());
                    log.debug (fe);
                }
            }
    }
}

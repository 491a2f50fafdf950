/*
 * Keeps the on-disk catalog of cache tables in CeMaster.tbl under the cache root. The file holds a
 * 10-byte header (state byte, version byte, live-table count, deleted-table count), then entries
 * that each hold a status byte and a UTF-encoded table name; each table also has its own directory
 * beside the file. Adding and removing a table first set a lock bit in the header state byte,
 * change the entry and directory, then clear the bit and sync, so start() can tell from the header
 * how far an interrupted change got and repair it. Entries are read through CacheTableEnumeration
 * and their indexes cached by name, and compaction rewrites the file without deleted entries
 * through a temporary .dfg file and a .bak backup. create() must run before start(), since start()
 * reads into the header object that create() builds.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.db.def.util.ByteArrayDataInputStream;
import pelvibex.jms.db.def.util.ByteArrayFactory;
import pelvibex.jms.db.def.util.CacheOutputStream;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.util.PelvibexListImpl;
import pelvibex.jms.util.IPelvibexList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * addTable, removeTable and checkFragmentation (which runs compaction) are synchronized on this
 * object, and CacheTableEnumeration locks the same object while reading each entry, so those reads
 * do not interleave with these writes.
 */
class CacheMasterTable implements CacheErrorCodes {
    private static final long BYTE_TYPE = 0;
    private static final long INT_TYPE = 1;
    private static final long LONG_TYPE = 2;
    private static final long CHAR_TYPE = 6;

    static final int TOTAL_HEADER_SIZE = 10;

    /**
     * Pool of input streams sized to the 10-byte header, shared by every instance and used by the
     * header's fromStream().
     */
    private static ByteArrayFactory streamFactory =
  new ByteArrayFactory(TOTAL_HEADER_SIZE);

    private RandomAccessFile masterFile;
    CacheImpl cacheImpl;

    private CacheMasterTableHeader header;

    /**
     * File offset where the next entry is appended; after opening it is the file length, and after
     * a recovery scan it is the end of the last entry read.
     */
    private long nextOffset;

    private String rootPath;

    /**
     * Full path of CeMaster.tbl, set in recover(); CacheTableEnumeration opens its own read-only
     * handle on this path.
     */
    private String masterTableName;

    /**
     * Compaction thresholds copied from CacheImpl in start(); removeTable doubles both before
     * checking.
     */
    private int deletedThresholdPercent;
    private int deletedThresholdCount;

    /**
     * Table name to CacheTableIndex; filled lazily by getTableIndex, rebuilt by compaction and
     * recovery, and cleared whenever the stored file offsets may no longer hold.
     */
    private Hashtable tableIndexes;

    private IPelvibexLogger logger = null;

    CacheMasterTable(IPelvibexLogger logger) {
        this.logger = logger;
    }

    /**
     * Existence is decided by getTableIndex, so the table's directory must also be on disk, not
     * just its master entry.
     */
    boolean isTableExisting(String name) throws PelvibexException {
        CacheTableIndex index = getTableIndex(name);
        if (index == null)
            return false;
        else
            return true;
    }

    /**
     * Returns null at once when the table's directory is missing. Otherwise a cached index is used
     * only while it reports valid; if it does not, the master file is scanned from the first
     * entry, caching an index for every entry passed, and the scan stops at the first name equal
     * ignoring case. Because index is reset to null after each non-matching entry, a scan that
     * passes entries without a match returns null.
     */
    CacheTableIndex getTableIndex(String tableName) throws PelvibexException {
        String tablePath = rootPath + File.separator + tableName;
        File tableFile = new File(tablePath);

        if (!tableFile.exists())
            return null;

        CacheTableIndex tableIndex =
         (CacheTableIndex) tableIndexes.get(tableName);

        if (tableIndex != null && tableIndex.isValid()) {
            return tableIndex;
        } else {
            CacheTableEnumeration en = new CacheTableEnumeration(this, logger);

            CacheTableIndex index = tableIndex;

            while (en.hasMoreElements()) {
                ICacheTable table = null;
                try {
table = (ICacheTable) en.nextElement();}
                catch (NoSuchElementException exception) {
					break; // stop if the enumeration ends unexpectedly
				}
                String curName = table.getTableName();

                // The index is bound to this object's master file handle, while its offset and
                // status come from the enumeration's last-read entry.
                index = new CacheTableIndex(masterFile, curName);

                // Must follow nextElement() directly: hasMoreElements() reads ahead and would
                // overwrite the offset and status copied here.
                en.getCompleteTableEntry(index);

                tableIndexes.put(curName, index);

                if (tableName.equalsIgnoreCase(curName))
                    break;

                index = null;
            }

            // Closes the enumeration's own read handle, which is still open when the loop breaks
            // on a match.
            en.close();

            return index;
        }
    }

    /**
     * Counts come from the in-memory header; the setters below change only that copy and do not
     * write the file.
     */
    synchronized int getTotalEntries() {
        return header.getUndeletedTablesCount();
    }

    synchronized int getTotalDeletedEntries() {
        return header.getDeletedTablesCount();
    }

    String getMasterTableName() {
        return masterTableName;
    }

    synchronized void setTotalEntries(int n) {
        header.setUndeletedTablesCount(n);
    }

    synchronized void setTotalDeletedEntries(int n) {
        header.setDeletedTablesCount(n);
    }

    /**
     * Builds the empty header and index cache that start() and recovery fill; must run before
     * start() and again after destroy().
     */
    void create() {
        header = new CacheMasterTableHeader();
        tableIndexes = new Hashtable();
    }

    /**
     * Reads the root path and thresholds from the given cache before recover() opens and, if
     * needed, repairs the master file.
     */
    void start(CacheImpl cacheImpl) throws PelvibexException {
        this.cacheImpl = cacheImpl;

        rootPath = cacheImpl.getRootPath();
        deletedThresholdPercent = cacheImpl.DELETED_ENTRIES_THRESHOLD_PERCENT;
        deletedThresholdCount = cacheImpl.DELETED_ENTRIES_THRESHOLD_COUNT;

        recover();
    }

    /**
     * The cache is cleared only if closing the file succeeds; an IOException is logged at debug
     * level and skips the clear.
     */
    void stop() {
        try {
            masterFile.close();
            tableIndexes.clear();
        } catch (IOException exception) {
            logger.debug(CacheMasterTable.class, "trace.CacheMasterTable.shutdown.toBeFilled4", exception);
        }
    }

    void destroy() {
        header = null;
        tableIndexes = null;
    }

    /**
     * Compacts only when both tests hold: deleted entries exceed the given percentage of live
     * ones, and their count reaches the given minimum. With percent 20, count 10, 40 live and 10
     * deleted, 10*100=1000 exceeds 20*40=800 and 10>=10, so compaction runs; with 9 deleted the
     * count test fails. Any failure is wrapped in PelvibexException; otherwise the result is true.
     */
    synchronized boolean checkFragmentation(int deletedThresholdPercent, int deletedThresholdCount) throws PelvibexException {
        if (header.getDeletedTablesCount() * 100
                > (deletedThresholdPercent * header.getUndeletedTablesCount())
                && header.getDeletedTablesCount() >= deletedThresholdCount) {
            try {
                tableIndexes.clear();
                compactCache();
            } catch (Exception e) {
                throw new PelvibexException(e);
            }
        }

        return true;
    }

    /**
     * Rebuilds the master file without deleted entries. The on-disk state byte is first set to
     * COMPACTING so a crash is noticed at the next start; live entries are copied to CeMaster.dfg,
     * the old file is renamed to CeMaster.bak, the new one takes its name, and the state is set
     * back to SYNCHED on the reopened file.
     */
    void compactCache() throws PelvibexException {
        logger.info(CacheMasterTable.class, "debug.CacheMasterTable.compactCache.toBeFilled0");

        // Saved so the in-memory deleted count can be restored if an IOException aborts the
        // rewrite.
        int deletedTableCount = header.getDeletedTablesCount();

        try {
            tableIndexes.clear();

            header.setHeaderState(CacheMasterTable.MASTER_TABLE_LOCK.COMPACTING);
            // Only the state byte at offset 0 is rewritten, leaving the counts on disk unchanged.
            masterFile.seek(0);
            masterFile.writeByte(header.getHeaderState());

            String tempTablePath = rootPath + File.separator + "CeMaster.dfg";
            File tempTableFile = new File(tempTablePath);

            if (tempTableFile.exists()) {
                if (!tempTableFile.delete());
            }

            RandomAccessFile tempTempTableFile = null;

            // The system property picks the open mode: rws or rwd (case ignored) for synchronous
            // writes, plain rw for any other value or when it is unset.
            String syncMode = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
            if (syncMode != null) {
                if (syncMode.equalsIgnoreCase("rws")) {
                    tempTempTableFile = new RandomAccessFile(tempTableFile, "rws");
                } else if (syncMode.equalsIgnoreCase("rwd")) {
                    tempTempTableFile = new RandomAccessFile(tempTableFile, "rwd");
                }
            }

            if (tempTempTableFile == null)
                tempTempTableFile = new RandomAccessFile(tempTableFile, "rw");

            // The new file starts with a zero deleted count, and since the header state is still
            // COMPACTING its state byte says so until the swap is finished.
            header.setDeletedTablesCount(0);
            header.toStream(tempTempTableFile);

            // The enumeration reads the old CeMaster.tbl through its own handle, skips entries
            // with status 4 and stops at one with status 1, so only live entries are copied.
            CacheTableEnumeration en = new CacheTableEnumeration(this, logger);

            CacheTableIndex index = null;

            while (en.hasMoreElements()) {
                ICacheTable table = null;
                try {
                    table = (ICacheTable) en.nextElement();
                } catch (NoSuchElementException exception) {
						break; // stop if the enumeration ends unexpectedly
				}
	        String curName = table.getTableName();

                index = new CacheTableIndex(tempTempTableFile, curName);

                en.getCompleteTableEntry(index);

                // Each entry's new offset is the temp file's current end, since entries are
                // written back to back from just after the header.
                index.setOffset(tempTempTableFile.getFilePointer());
		        index.toStream();

                // The rebuilt cache holds indexes bound to the temp file handle; they are rebound
                // after the swap.
                tableIndexes.put(curName, index);
            }

            en.close();

            tempTempTableFile.close();

            masterFile.close();

            File masterTableFile = new File(rootPath + File.separator + "CeMaster.tbl");
            String backupFilePath = rootPath + File.separator + "CeMaster.bak";
            File backupFile = new File(backupFilePath);

	        if (backupFile.exists())
	            backupFile.delete();

	        // The non-short-circuit & makes both renames run even if the first fails. On failure,
	        // the backup is moved back if no master file remains, and the cache is dropped since
	        // its offsets may not match the file reopened below.
	        if (!(masterTableFile.renameTo(backupFile) & tempTableFile.renameTo(masterTableFile))) {
            logger.info(CacheMasterTable.class, "error.CacheMasterTable.compactCache.toBeFilled1");
                if (!masterTableFile.exists())
                    backupFile.renameTo(masterTableFile);
                tableIndexes.clear();
            } else
	            backupFile.delete();

            // Reopening rereads the header from the file now named CeMaster.tbl and sets
            // nextOffset to its length.
            openMasterFile(new File(rootPath + File.separator + "CeMaster.tbl"));

            // Writing SYNCHED marks the compaction complete; before this byte lands, a restart
            // finds COMPACTING and discards any leftover .bak and .dfg files.
            header.setHeaderState(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);
            masterFile.seek(0);
            masterFile.writeByte(header.getHeaderState());

            // Indexes built during the copy refer to the closed temp handle, so each is rebound to
            // the newly opened master file.
            Enumeration indexList = tableIndexes.elements();

            while (indexList.hasMoreElements()) {
                ((CacheTableIndex) indexList.nextElement()).setMasterFile(
                        masterFile);
            }

            logger.info(CacheMasterTable.class, "debug.CacheMasterTable.compactCache.toBeFilled2");
        } catch (IOException exception) {
            
            header.setDeletedTablesCount(deletedTableCount);
            throw new PelvibexException(CacheMasterTable.class, "COMPACTION_FAILURE", "underlying_cause", exception.getMessage(), exception);
        }
    }

    /**
     * Reads all live tables into a list before returning, so the caller gets a snapshot whose
     * enumeration holds no file handle.
     */
    Enumeration elements() throws PelvibexException {
        IPelvibexList vector = new PelvibexListImpl();
        CacheTableEnumeration en = new CacheTableEnumeration(this, logger);

        while (en.hasMoreElements()) {
            vector.pushBack(en.nextElement());
        }

        en.close();
	 return vector.elements();
    }

    /**
     * Appends a new entry and creates the table's directory. The header is marked ADDING_NEW_TABLE
     * and the entry written with status 1 first, so a crash midway leaves a status-1 entry that
     * recovery removes along with its directory. Only after the table is initialized is the
     * entry's status set to 0, the header set back to SYNCHED and the file synced.
     */
    synchronized ICacheTable addTable(String tableDisplayName, String tableName, int initialCapacity, int fileSizeLimit, boolean replaceOnGC,
     boolean dontStore, boolean volatileTable) throws PelvibexException {
        try {

	    String tablePath = rootPath + File.separator + tableName;
            File tableFile = new File(tablePath);

            // A leftover directory with this name is removed first so the new table starts empty;
            // if it cannot be removed, the add fails before the master file is touched.
            if (tableFile.exists()) {
                if (!deleteRecursively(tableFile)) {
                  throw new PelvibexException(CacheMasterTable.class, "Table_creation_failure__A_directory_with_the_same_name_already_exists_which_cannot_be_deleted");
                }
            }

            masterFile.seek(0);
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.ADDING_NEW_TABLE);

            CacheTableIndex index = new CacheTableIndex(masterFile, tableName,
             (byte) 1, nextOffset);

            // Positions the file at the append point so the entry's bytes land after the last
            // existing entry.
            masterFile.seek(nextOffset);
            index.toStream();

            // Writes the incremented live count at header offset 2 right away rather than at the
            // end.
            header.updateTableCount();

            File dir = new File(tablePath);

            if (!dir.mkdirs()) {
                throw new PelvibexException(CacheMasterTable.class,
                 "DIRECTORY_CREATION_FAILURE", "._Dir_Name_", tablePath);
            }

            CacheTableImpl table = new CacheTableImpl(cacheImpl,
                tableDisplayName, tableName, initialCapacity, fileSizeLimit,replaceOnGC, dontStore, volatileTable, logger);

            table.initialize();

            // Overwrites only the entry's first byte, its status, turning 1 into 0 (SYNCHED has
            // the value 0).
            masterFile.seek(index.getOffset());
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);
            index.setStatus((byte) 0);

            masterFile.seek(0);
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);

            masterFile.getFD().sync();

            // The append point moves past the new entry only after the sync, so an IOException
            // before this leaves nextOffset at the old end.
            nextOffset += index.getLength();
            tableIndexes.put(tableName, index);

            return table;
        } catch (IOException exception) {
            logger.warn(CacheMasterTable.class, "trace.CacheMasterTable.addTable.toBeFilled3", exception.getMessage());
            logger.debug(exception);
            throw new PelvibexException(CacheMasterTable.class,
             "UNABLE_TO_ADD_TABLE_TO_MASTER_TABLE",
             "_Table_name_underlying_cause", tableName, exception.getMessage(), exception);
        }
    }

    /**
     * Requires a known table, otherwise throws TABLE_DOES_NOT_EXIST. After the entry is marked
     * deleted and the header is synced, compaction is checked against twice the configured
     * thresholds.
     */
    synchronized void removeTable(String tableName) throws PelvibexException {
        try {
            CacheTableIndex index = getTableIndex(tableName);
            if (index == null)
                throw new PelvibexException(CacheMasterTable.class,
                 "TABLE_DOES_NOT_EXIST", "_Table_name_", tableName);

            // mark master table dirty
            masterFile.seek(0);
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.DELETING_TABLE);

            // mark entry for deletion
            index.delete();
            // Writes the live count minus one and the deleted count plus one at header offsets 2
            // and 6.
            header.decrementTableCount();

	    // delete directory for this table.
            String tablePath = rootPath + File.separator + tableName;
            File tableFile = new File(tablePath);
            deleteRecursively(tableFile);

            // mark table entry as deleted
            masterFile.seek(index.getOffset());
            // Status 4 is what the enumeration skips and what recovery counts as deleted.
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.DELETING_TABLE);
            index.setStatus((byte) 4);

            // make master table valid again
            masterFile.seek(0);
            masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);

	    masterFile.getFD().sync();

            tableIndexes.remove(tableName);

            checkFragmentation(deletedThresholdPercent * 2,
             deletedThresholdCount * 2);
        } catch (IOException exception) {
            throw new PelvibexException(CacheMasterTable.class, "UNABLE_TO_REMOVE_TABLE_FROM_MASTER_TABLE", "_Table_name_underlying_cause", tableName, exception.getMessage(), exception);
        }
    }

    /**
     * If CeMaster.tbl is missing, CeMaster.bak is renamed into place, or CeMaster.dfg only when no
     * backup exists; with none of the three, opening creates an empty master file. The header
     * state is then checked and repaired, and compaction is tried with the normal thresholds.
     */
    private void recover() throws PelvibexException {
        String masterFilePath =
         rootPath + File.separator + "CeMaster.tbl";

        masterTableName = masterFilePath;

        File masterTableFile = new File(masterFilePath);
        if (!masterTableFile.exists()) {
            String backupMasterFilePath = rootPath + File.separator +
             "CeMaster.bak";

            File backupFile = new File(backupMasterFilePath);

            if (backupFile.exists()) {
                backupFile.renameTo(masterTableFile);
                masterTableFile = new File(masterFilePath);
            } else {
                String tempMasterFilePath = rootPath + File.separator +
                 "CeMaster.dfg";

                File tempFile = new File(tempMasterFilePath);
                if (tempFile.exists()) {
                    tempFile.renameTo(masterTableFile);
                    masterTableFile = new File(masterFilePath);
                }
            }
        }

        openMasterFile(masterTableFile);

        if (!checkHeaderState()) {
            throw new PelvibexException(CacheMasterTable.class, "DATABASE_INTEGRITY_FAILURE");
        }

        checkFragmentation(deletedThresholdPercent, deletedThresholdCount);
    }

    /**
     * this.masterFile is assigned before header.fromStream(), which reads through that field, and
     * header must already exist. A file shorter than the 10-byte header, such as a new empty one,
     * gets a fresh SYNCHED header and nextOffset 10; otherwise the stored header is read and
     * nextOffset is the file length.
     */
    private void openMasterFile(File masterFile) throws PelvibexException{
        try {
            boolean openedSyncedMasterFile = false;
            String syncMode = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");

            if (syncMode != null) {
                if (syncMode.equalsIgnoreCase("rws")) {
                    openedSyncedMasterFile = true;
                    this.masterFile = new RandomAccessFile(masterFile, "rws");
                }
                else if (syncMode.equalsIgnoreCase("rwd")) {
                    openedSyncedMasterFile = true;
                    this.masterFile = new RandomAccessFile(masterFile, "rwd");
                }
            }

            if (!openedSyncedMasterFile)
                this.masterFile = new RandomAccessFile(masterFile, "rw");

            if (this.masterFile.length() >= TOTAL_HEADER_SIZE) {
                header.fromStream();
                nextOffset = this.masterFile.length();
            } else {
                header.setHeaderState(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);
                header.toStream(this.masterFile);
                nextOffset = TOTAL_HEADER_SIZE;
            }
        } catch (IOException exception) {
            throw new PelvibexException(CacheMasterTable.class, "UNABLE_TO_LOAD_HEADER", "underlying_cause", exception.getMessage(), exception);
        }
    }

    /**
     * Examines only the low four bits of the state; SYNCHED needs no work. A COMPACTING bit keeps
     * the current CeMaster.tbl and deletes leftover .bak and .dfg files; an ADDING_NEW_TABLE or
     * DELETING_TABLE bit triggers a full rescan that rebuilds the counts and rewrites the whole
     * header as SYNCHED. Returns false only if an I/O or cache error occurs during repair.
     */
    private boolean checkHeaderState() {
        try {
            byte headerState = header.getHeaderState();
            byte lockState = (byte) (0x0F & headerState);

            if (lockState == CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED)
                return true;

            if ((lockState & CacheMasterTable.MASTER_TABLE_LOCK.COMPACTING) != 0) {
                String backupMasterFilePath = rootPath + File.separator
                 + "CeMaster.bak";

                File backupFile = new File(backupMasterFilePath);

                if (backupFile.exists())
                    backupFile.delete();

                String tempMasterFilePath = rootPath + File.separator
                 + "CeMaster.dfg";

                File tempFile = new File(tempMasterFilePath);
                
                if (tempFile.exists())
                    tempFile.delete();

                header.setHeaderState(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);
                masterFile.seek(0);
                masterFile.writeByte(header.getHeaderState());
            }

            if ((lockState & CacheMasterTable.MASTER_TABLE_LOCK.ADDING_NEW_TABLE) != 0 ||
             (lockState & CacheMasterTable.MASTER_TABLE_LOCK.DELETING_TABLE) != 0) {
                loadTableIndexes();
                header.setHeaderState(CacheMasterTable.MASTER_TABLE_LOCK.SYNCHED);
                header.toStream(masterFile);
            }

            return true;
        } catch (IOException exception) {
            return false;
        } catch (PelvibexException exception) {
            return false;
        }
    }

    /**
     * Walks every entry from offset 10 to the file end, each read advancing curOffset to the next
     * entry. Status 0 entries are cached and counted live; status 1 and 2 entries lose their
     * directories and get status byte 4; status 2 and 4 entries are counted deleted. The counts
     * replace the header's in memory, nextOffset becomes the end of the last entry, and the live
     * count is returned.
     */
    private int loadTableIndexes() throws IOException, PelvibexException {
        int undeletedTables = 0;
        int deletedTables = 0;

        long masterEndPtr = CacheMasterTable.TOTAL_HEADER_SIZE;
        long curOffset = masterEndPtr;

        masterFile.seek(masterEndPtr);

        tableIndexes.clear();

        long tableEndPtr = masterFile.length();

        while (curOffset < tableEndPtr) {
            masterFile.seek(curOffset);

            CacheTableIndex index = new CacheTableIndex(masterFile);
            index.fromStream();

            curOffset = masterFile.getFilePointer();

            if (index.getStatus() == 0) {
                tableIndexes.put(index.getTableName(), index);
                undeletedTables++;
            } else if (index.getStatus() == 1) {
                String tablePath = rootPath + File.separator + index.getTableName();
                File tableFile = new File(tablePath);
		
                if (tableFile.exists()) {
                    deleteRecursively(tableFile);
                }

                // Seeks back to the entry start to overwrite its status byte; the loop then seeks
                // to curOffset again before the next read.
                masterFile.seek(index.getOffset());
                masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.DELETING_TABLE);
                index.setStatus((byte) 4);
            } else if (index.getStatus() == 2) {
                String tablePath = rootPath + File.separator + index.getTableName();
                File tableFile = new File(tablePath);

		if (tableFile.exists()) {
                    deleteRecursively(tableFile);
                }

                masterFile.seek(index.getOffset());
                masterFile.writeByte(CacheMasterTable.MASTER_TABLE_LOCK.DELETING_TABLE);
                index.setStatus((byte) 4);
                deletedTables++;
            } else if (index.getStatus() == 4)
                deletedTables++;
        }

        header.setDeletedTablesCount(deletedTables);
        header.setUndeletedTablesCount(undeletedTables);

        nextOffset = curOffset;

        return undeletedTables;
    }

    /**
     * Deletes children depth-first, then the given file or directory itself; the result is only
     * whether that last delete succeeded, which fails if any child remained. For a plain file,
     * list() returns null and the file is deleted directly.
     */
    private boolean deleteRecursively(File f) {
        String[] files = f.list();
        String folder = f.getAbsolutePath() + File.separator;
        if (files != null) {
           for (int count = 0; count < files.length; count++) {
              File dfile = new File(folder + files[count]);
              if (dfile.isDirectory()) {
                  deleteRecursively(dfile);
              } else {
                  dfile.delete();
              }
           }
        }
        return f.delete();
    }

    /**
     * Flags for the low four bits of the header state byte; several can be set at once, which is
     * why checkHeaderState tests each with a mask. The values 0 and 4 are also written as entry
     * status bytes for live and deleted entries.
     */
    interface MASTER_TABLE_LOCK {
	byte ALL_LOCKS = (byte) 0x0F;
        byte SYNCHED = (byte) 0x00;
        byte COMPACTING = (byte) 0x01;
        byte ADDING_NEW_TABLE = (byte) 0x02;
        byte DELETING_TABLE = (byte) 0x04;
    }
    /**
     * In-memory copy of the 10-byte header: state at offset 0, version at 1, live count at 2 and
     * deleted count at 6, each count a 4-byte int. As an inner class it reads and updates counts
     * through the outer masterFile, while toStream takes its target file so compaction can write a
     * header into the temp file.
     */
    class CacheMasterTableHeader {
        private byte headerState;
        private byte version = 2;
        private int undeletedTablesCount = 0;
        private int deletedTablesCount = 0;

        int getUndeletedTablesCount() {
            return undeletedTablesCount;
        }

        int getDeletedTablesCount() {
            return deletedTablesCount;
        }

        byte getHeaderState() {
            return headerState;
        }

        void setUndeletedTablesCount(int n) {
            undeletedTablesCount = n;
        }

        void setDeletedTablesCount(int n) {
            deletedTablesCount = n;
        }

        void setHeaderState(byte headerState) {
            this.headerState = headerState;
        }

        /**
         * Builds all 10 bytes in a pooled output stream and writes them at offset 0 of the given
         * file; the stream goes back to the pool even on failure.
         */
        void toStream(RandomAccessFile masterFile) throws PelvibexException {
            CacheOutputStream stream = CacheImpl.getOutputStream();

            stream.reset();

            try {
                stream.write(headerState);
                stream.write(version);
                stream.writeInt(undeletedTablesCount);
                stream.writeInt(deletedTablesCount);

                masterFile.seek(0);
                masterFile.write(stream.toByteArray());
            } catch (IOException exception) {
                throw new PelvibexException(CacheMasterTableHeader.class,
                 "UNABLE_TO_DUMP_MASTER_TABLE_HEADER",
                 "underlying_cause", exception.getMessage(), exception);
            } finally {
                CacheImpl.recycleStream(stream);
            }
        }

        /**
         * Reads 10 bytes from the start of the master file into the pooled stream's buffer, then
         * parses them in header order, replacing every field including version.
         */
        void fromStream() throws PelvibexException {
            ByteArrayDataInputStream stream = null;

            try {
                stream = (ByteArrayDataInputStream) streamFactory.getInstance();
                stream.reset();

                byte[] buf = stream.getBuffer();
                masterFile.seek(0);
                masterFile.read(buf, 0, TOTAL_HEADER_SIZE);

                headerState = stream.readByte();
                version = stream.readByte();
                undeletedTablesCount = stream.readInt();
                deletedTablesCount = stream.readInt();
            } catch (IOException exception) {
                throw new PelvibexException(
                 CacheMasterTableHeader.class,
                 "UNABLE_TO_LOAD_MASTER_TABLE_HEADER",
                 "underlying_cause", exception.getMessage(), exception);
            } finally {
                streamFactory.put(stream);
            }
        }

        /**
         * Increments the live count and writes it at offset 2 immediately, leaving the state byte
         * and deleted count on disk untouched.
         */
        void updateTableCount() throws PelvibexException {
            try {
                masterFile.seek(2);
		masterFile.writeInt(++undeletedTablesCount);
            } catch (IOException exception) {
                throw new PelvibexException(CacheMasterTableHeader.class,
                 "UNABLE_TO_UPDATE_MASTER_TABLE_HEADER",
                 "underlying_cause", exception.getMessage(), exception);
            }
        }

        void decrementTableCount() throws PelvibexException {
            try {
                masterFile.seek(2);
		masterFile.writeInt(--undeletedTablesCount);
		masterFile.writeInt(++deletedTablesCount);
            } catch (IOException exception) {
                throw new PelvibexException(CacheMasterTableHeader.class,
                 "UNABLE_TO_UPDATE_MASTER_TABLE_HEADER",
                 "underlying_cause", exception.getMessage(), exception);
            }
        }
    }
}

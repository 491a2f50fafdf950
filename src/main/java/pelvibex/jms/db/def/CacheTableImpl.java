/*
 * Stores a table of variable-length rows on disk, split into fixed-size blocks. Each block lives
 * in its own Ce<n>.dat entry file, reached through CeEntry objects, while CeTable.tbl holds a
 * 44-byte header followed by 5-byte index records, one per entry file. A row index maps to a
 * 1-based block number and a 1-based part number within that block. Every public operation checks
 * state, raises the inUse counter, lets ensureReady wait out or undo a GC close, then finds the
 * entry and works on it under the entry's lock. Structural changes write states into the header
 * and index records first, so open() can finish or roll back an interrupted insert, entry removal,
 * row deletion or compaction.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.util.IntMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

class CacheTableImpl implements ICacheTable, CacheErrorCodes
{
	/**
	 * Maximum number of rows readFromCache pulls into one cached batch on a miss.
	 */
	private static final int ROW_READ_LIMIT = 100;
	/**
	 * Byte budget handed to readRows for one cached batch: 10 MiB.
	 */
	private static final int MAX_BATCH_BYTES = 10 * 1024 * 1024; //in bytes

	private static final long CACHE_BLOCK_COUNT = 10;
	/**
	 * Upper bound on the total bytes of all batches in rowDataLru, 10485760000 bytes (10,000 MiB);
	 * older batches are popped from the front until a new batch fits.
	 */
	private static final long MAX_CACHE_BYTES = 10485760000L;
	/**
	 * Owning cache: supplies the root path, thresholds, sync frequency, the shared file-handle and
	 * table-file managers, and the registries of open and known tables.
	 */
	CacheImpl cacheImpl;
	private IPelvibexLogger logger;
	private CeTableHeader header;
	private RandomAccessFile dataFile;
	private String tableName;
	private String actualTableName;
	/**
	 * Creates, opens, closes and removes CeEntry objects for this table. It is set by the second
	 * constructor, initialize() or open(), and cleared by delete().
	 */
	private CacheEntryManager entryManager;
	/**
	 * Recorded by open() and passed again when reopenIfClosedByGc reopens the table.
	 */
	private boolean exclusivelyOpen;
	/**
	 * Maps an Integer entry file number to the CeEntryIndex record loaded from the table file;
	 * isEntryActive treats a missing or DELETED record as an inactive block.
	 */
	private Hashtable entryIndexes;
	/**
	 * Compaction thresholds taken from the cache: compactIfNeeded compares the deleted entry count
	 * against a percentage of all index records and against an absolute count.
	 */
	private int deletedThresholdPercent;
	private int deletedThresholdCount;
	/**
	 * Entries currently held open, keyed by 1-based block number. getEntryFor fills it; insert and
	 * the read paths drop an entry once its block is full or its last part is read.
	 */
	private IntMap openEntries;
	private boolean opened;
	private boolean deleted;
	private String tableFilePath;
	/**
	 * When positive, insert fsyncs the table file and the entry file each time the row count
	 * reaches a multiple of this value.
	 */
	private long syncFrequency;

	/**
	 * Held around the isEntryActive check and getTempEntry call when an entry was closed
	 * meanwhile, and around removeEntry in deleteRows, so no temporary entry is opened for a block
	 * being removed.
	 */
	private final Object entryLock = new Object();
	/**
	 * Batches of rows read by readFromCache, each a RowDataListNode covering a contiguous row
	 * range; created on first use.
	 */
	private LRUListImpl rowDataLru;
	/**
	 * Sum of the data lengths of the batches currently in rowDataLru, kept below MAX_CACHE_BYTES.
	 */
	private long cachedBytes;
	private int cacheHits;
	private int cacheMisses;

	/**
	 * Full paths of the files found in the table directory, plus entry files created by insert;
	 * getUndeletedIndexAfter skips blocks whose Ce<n>.dat path is absent.
	 */
	private Vector dataFilePaths = new Vector();
	/**
	 * Set after onGC closes the table. Public methods accept a closed table while it is set, and
	 * the next ensureReady reopens it.
	 */
	private volatile boolean closedByGc = false;
	/**
	 * Count of public calls in progress; onGC refuses to close the table while it is above zero.
	 */
	private final AtomicInteger inUse = new AtomicInteger();
	/**
	 * True while onGC is closing the table; ensureReady waits on gcLock until it clears.
	 */
	private volatile boolean gcInProgress = false;
	private final Object gcLock = new Object();

	/**
	 * Builds the object for a table that is about to be created: the header gets the layout
	 * parameters, and initialize() later sets the entry manager and table file path. A scratch
	 * size above the cache's maximum is rejected before anything is stored.
	 */
	CacheTableImpl(CacheImpl parent, String fname, String tableName,
				   int scratchSize,
				   int blockSize,
				   boolean byPartDeletionSupported,
				   boolean inPlaceReplaceAllowed,
				   boolean syncAfterEachUpdate, IPelvibexLogger logger)
		throws PelvibexException
	{
		this.cacheImpl = parent;
		this.logger = logger;
		syncFrequency = cacheImpl.getSyncFrequency();

		if (scratchSize > cacheImpl.MAX_SCRATCH_SIZE)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_SCRATCH_SIZE",
									   "_Table_name_", tableName);

		deletedThresholdPercent = cacheImpl.DELETED_ENTRIES_THRESHOLD_PERCENT;
		deletedThresholdCount = cacheImpl.DELETED_ENTRIES_THRESHOLD_COUNT;
		this.tableName = tableName;
		// resolveActualName reads tableName, so the name must be assigned before this branch runs.
		if (fname == null)
			actualTableName = resolveActualName();
		else
			actualTableName = fname;
		openEntries = new IntMap();
		entryIndexes = new Hashtable();
		header = new CeTableHeader(scratchSize, blockSize,
								   byPartDeletionSupported,
								   inPlaceReplaceAllowed,
								   syncAfterEachUpdate, this.logger);

		opened = false;
		deleted = false;
	}

	/**
	 * Builds the object for an existing table. The header stays empty until open() loads it from
	 * CeTable.tbl in the table's directory under the cache root.
	 */
	CacheTableImpl(CacheImpl parent, String fname, String tName, IPelvibexLogger logger)
	{
		this.logger = logger;
		cacheImpl = parent;
		syncFrequency = cacheImpl.getSyncFrequency();
		deletedThresholdPercent = cacheImpl.DELETED_ENTRIES_THRESHOLD_PERCENT;
		deletedThresholdCount = cacheImpl.DELETED_ENTRIES_THRESHOLD_COUNT;
		tableName = tName;
		if (fname == null)
			actualTableName = resolveActualName();
		else
			actualTableName = fname;
		openEntries = new IntMap();
		opened = false;
		deleted = false;

		header = new CeTableHeader(this.logger);
		entryIndexes = new Hashtable();
		tableFilePath = cacheImpl.getRootPath() +
			File.separator + tableName +
			File.separator + "CeTable.tbl";
		entryManager = new CacheEntryManager(this, this.logger);
	}

	public boolean isExclusivelyOpen()
	{
		return exclusivelyOpen;
	}

	public long getSyncFrequency()
	{
		return syncFrequency;
	}

	/**
	 * Returns the header's first undeleted row. A table closed only by GC passes the closed check
	 * because ensureReady reopens it. inUse is raised before ensureReady so that onGC, which
	 * checks inUse, backs off while the call runs.
	 */
	public long getFirstRowIndex() throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();
			return header.getFirstUndeletedRowIndex();
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Returns the header's last row index, following the same guard and inUse pattern as
	 * getFirstRowIndex.
	 */
	public long getLastRowIndex() throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return header.getLastRowIndex();
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Reports one row's stored length through getRowLength, which falls back to a temporary entry
	 * if the block's entry was closed.
	 */
	public synchronized int getDataLength(long row) throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		// Valid rows run from 0 to the header's last row index inclusive; rows already deleted
		// inside that range still pass this check.
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return getRowLength(row);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Returns the header's count of undeleted rows without touching any entry.
	 */
	public long getUndeletedRowCount() throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);

		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();
			return header.getNumberOfUndeletedRows();
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Reads the status byte kept for one part. The following pattern recurs throughout: lock the
	 * entry, and if the entry manager closed it meanwhile, confirm under entryLock that the block
	 * is still active, then use a temporary entry that is closed again before returning.
	 */
	public synchronized byte getUserDefinedStatus(long row)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			// Rows map to blocks by plain division: with a block size of 100, row 250 is part 51
			// of block 3.
			int partNo = (int)row % header.getBlockSize() + 1;
			int blockNo = (int)row / header.getBlockSize() + 1;

			// getEntryFor returns null when the block has no loaded index or its index is marked
			// DELETED.
			CeEntry entry = getEntryFor(row);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(row),
										   tableName);

			synchronized (entry)
			{
				boolean tempEntryUsed = false;
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class, "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__", new
																								   Long(row),
													   tableName);

						entry = entryManager.getTempEntry(row);
						tempEntryUsed = true;
					}
				byte status = entry.getUserDefinedStatus(partNo);
				if (tempEntryUsed)
					entryManager.closeEntry(entry);
				return status;
			}
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * A row whose block has no active entry counts as deleted; see checkRowDeleted.
	 */
	public synchronized boolean isRowDeleted(long row) throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index_lastPushedIndex_",
									   new Long(row), tableName,
									   new Long(header.getLastRowIndex()));

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return checkRowDeleted(row);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * A failed reopen in ensureReady is only logged here, because the decoded name is cached in
	 * actualTableName and needs no open table.
	 */
	public String getActualTableName()
	{
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
			{
				try
				{
					ensureReady();
				}
				catch (PelvibexException e)
				{
					logger.debug(e);
				}
			}
			return resolveActualName();
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Returns the next undeleted row at or after row as reported by the entries, or -1 when none
	 * is found before the last block. Entries are asked block by block, and only blocks whose data
	 * file is recorded are asked.
	 */
	public synchronized long getUndeletedIndexAfter(long row)
		throws PelvibexException
	{
		if (row < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_while_getting_the_next_undeleted_index_for_table_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);

		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			// blockNo starts zero-based and is incremented before use, so the first block searched
			// holds row. With block size 100 and row 250, block 3 is searched from part 51; if its
			// entry reports part 60, the result is 2*100+60-1 = 259. Later blocks are searched
			// from their first row.
			int blockNo = (int)row / header.getBlockSize();
			boolean found = false;
			long ret = -1;
			long lastEntryNo = (header.getLastRowIndex() / header.getBlockSize()) + 1;
			while (!found && blockNo <= lastEntryNo)
			{
				blockNo++;

				String fpath = cacheImpl.getRootPath() + File.separator
							   + tableName + File.separator + "Ce" + blockNo + ".dat";
				// Blocks with no Ce<n>.dat path in dataFilePaths are skipped without opening an
				// entry.
				if (!dataFilePaths.contains(fpath))
					continue;

				// searchRow is the larger of the block's first row and row, so only the block
				// containing row starts mid-block.
				long searchRow = (((blockNo - 1) * getTableBlockSize()) > row) ? ((blockNo - 1) * getTableBlockSize()) : row;

				int partNo = (int)searchRow % header.getBlockSize() + 1;

				CeEntry entry = getEntryFor(searchRow);

				if (entry == null)
					throw new PelvibexException(FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_"),
											   FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_")
											   + FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_", new Long(blockNo),

																										tableName));
				synchronized (entry)
				{
					boolean isTempEntryUsed = false;
					if (entry.isClosed())
						synchronized (entryLock)
						{
							if (!isEntryActive(blockNo))
								throw new PelvibexException(FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_"),
														   FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_")
														   + FMQI18Nutil.getL10NMsg(CacheTableImpl.class, "Entry_not_found_which_is_not_possible._Some_serious_problem_has_occured._Entry_number_", new Long(blockNo),

																													tableName));

							entry = entryManager.getTempEntry(searchRow);
							isTempEntryUsed = true;
						}
					int referencedPartNo = entry.getFirstUndeletedPartNoAfter(partNo);
					if (referencedPartNo != -1)
					{
						ret = (((blockNo - 1) * getTableBlockSize()) + referencedPartNo - 1);
						found = true;
					}
					if (isTempEntryUsed)
						entryManager.closeEntry(entry);
					if (found)
						return ret;
				}
			}
			return -1;
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Overwrites one part's status byte; refused unless the header allows in-place replacement.
	 */
	public synchronized void setUserDefinedStatus(byte state, long row)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();
			int partNo = (int)row % header.getBlockSize() + 1;
			int blockNo = (int)row / header.getBlockSize() + 1;

			if (!header.isInPlaceReplacementAllowed())
				throw new PelvibexException(CacheTableImpl.class,
										   "REPLACE_FAILURE",
										   "_Table_name_", tableName);

			CeEntry entry = getEntryFor(row);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(row),
										   tableName);

			synchronized (entry)
			{
				boolean tempEntryUsed = false;
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class, "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__", new
																								   Long(row),
													   tableName);

						entry = entryManager.getTempEntry(row);
						tempEntryUsed = true;
					}

				entry.setUserDefinedStatus(partNo, state);
				if (tempEntryUsed)
					entryManager.closeEntry(entry);
			}
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Opens CeTable.tbl, recovers it from any interrupted operation, loads the index records and
	 * compacts if enough entries are deleted. recountIfSyncing, updateLastRowIndex and
	 * refreshFirstRowIndex run only after opened is set, because they reach isEntryActive, which
	 * throws TABLE_CLOSED on a table that is not open.
	 */
	public synchronized void open(boolean exclusively)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (opened)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_ALREADY_OPEN",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			// Clearing closedByGc makes a reopen after GC go through the same path as a fresh
			// open.
			if (isLruEnabled() && closedByGc)
				closedByGc = false;
			if (entryManager == null)
				entryManager = new CacheEntryManager(this, logger);

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.open.toBeFilled0", tableName);
			// The entry manager is registered with the shared file-handle manager before any entry
			// can be opened.
			cacheImpl.m_FileHandleManager.addEntryConsumer(entryManager);
			try
			{
				File tableFile = new File(tableFilePath);
				// A missing CeTable.tbl with CeTable.dfg present is the state compactTable leaves
				// after deleting the old file but before the rename; renaming completes it. With
				// neither file the table cannot be opened.
				if (!tableFile.exists())
				{
					logger.trace(CacheTableImpl.class,
								 "trace.CacheTableImpl.open.toBeFilled1", tableName);
					String dfgfile =
						cacheImpl.getRootPath() + File.separator + tableName +
						File.separator + "CeTable.dfg";
					File dfgfileObj = new File(dfgfile);
					if (dfgfileObj.exists())
						dfgfileObj.renameTo(tableFile);
					else
						throw new PelvibexException(CacheTableImpl.class,
												   "INVALID_TABLE_STATE",
												   "_Table_name_", tableName);
				}
				dataFile = openFile(tableFilePath);
				header.setTableFile(dataFile);

				// A file shorter than the 44-byte header cannot be loaded.
				if (dataFile.length() < 44L)
					throw new PelvibexException(CacheTableImpl.class,
											   "INVALID_TABLE_HEADER",
											   "_Table_name_", tableName);

				header.load();
				// Recovery runs before loadEntryIndexes because it may swap in a compacted table
				// file or rewrite index state bytes that the loader then reads.
				syncUpFromState();
				loadEntryIndexes();
				compactIfNeeded(deletedThresholdPercent,
								deletedThresholdCount);

				if (syncAfterEachUpdate())
					dataFile.getFD().sync();

			}
			catch (IOException e)
			{
				throw new PelvibexException(CacheTableImpl.class,
										   "UNABLE_TO_OPEN_TABLE",
										   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
			}
			// Only after the table is registered as open does entry-level work below proceed.
			cacheImpl.m_openTables.
				put(tableName, this);
			entryManager.createDefaultHeader();
			opened = true;
			exclusivelyOpen = exclusively;
			recountIfSyncing();
			updateLastRowIndex();
			refreshFirstRowIndex();
			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.open.toBeFilled2", tableName);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Closes every open entry, the table file and the entry manager, and unregisters the table;
	 * closing a table that is not open does nothing. With LRU on and the table closed by GC, the
	 * call only clears closedByGc, since onGC already closed it.
	 */
	public void close()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (isLruEnabled() && closedByGc)
		{
			closedByGc = false;
			return;
		}
		if (!opened)
			return;
		CeEntry entry;
		Enumeration entries = openEntries.elements();

		while (entries.hasMoreElements())
		{
			entry = (CeEntry)entries.nextElement();
			entryManager.closeEntry(entry);
		}

		try
		{
			closeFile(dataFile);
		}
		catch (IOException e)
		{
			throw new PelvibexException(CacheTableImpl.class,
									   "UNABLE_TO_OPEN_TABLE",
									   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
		}

		cacheImpl.m_FileHandleManager.removeEntryConsumer(entryManager);
		entryManager.close();

		cacheImpl.m_openTables.remove(tableName);

		openEntries.clear();
		// The paths are rebuilt by loadEntryIndexes on the next open.
		dataFilePaths.removeAllElements();
		opened = false;
	}

	/**
	 * Drops the table from the master table and the cache's table registry and releases its
	 * in-memory state. It requires a closed table, including one closed only by GC; afterwards
	 * every guarded method throws TABLE_DELETED and a second delete returns at once.
	 */
	public void delete()
		throws PelvibexException
	{
		if (deleted)
			return;
		if (opened)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_OPEN",
									   "_Table_name_", tableName);
		if (isLruEnabled() && isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_OPEN",
									   "_Table_name_", tableName);
		cacheImpl.m_masterTable.removeTable(tableName);
		cacheImpl.m_allTables.remove(tableName);

		cacheImpl.m_FileHandleManager.removeEntryConsumer(entryManager);
		openEntries.clear();
		entryManager.clear();
		entryIndexes.clear();

		entryManager = null;
		header = null;
		tableName = null;
		tableFilePath = null;
		openEntries = null;
		entryIndexes = null;
		dataFilePaths = null;
		dataFile = null;
		deleted = true;
	}

	/**
	 * Appends a row at lastRowIndex+1 and returns that index; null, empty, zero-length or negative
	 * arguments are rejected first.
	 */
	public synchronized long insert(byte[] data, int offset, int length)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (data == null)
			throw new PelvibexException(CacheTableImpl.class,
									   "NULL_BUFFER",
									   "_Table_name_", tableName);
		//Raise an alert that zero lenght data is not supported.
		if (data.length == 0 || length == 0)
			throw new PelvibexException(CacheTableImpl.class, "Zero size rows not supported.");

		if (offset < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_OFFSET",
									   "_Table_name_", tableName);
		if (length < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_LENGTH",
									   "_Table_name_", tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			try
			{
				inUse.incrementAndGet();
				if (isLruEnabled())
					ensureReady();
				logger.trace(CacheTableImpl.class,
							 "trace.CacheTableImpl.insert.toBeFilled3", tableName);
				// With block size 100 and last row 199, the new row 200 is part 1 of block 3. Only
				// part 1 may start a block, so any other part landing on a block with no entry
				// means the header and the entry files disagree.
				long newIndex = header.getLastRowIndex() + 1;
				int partNo = (int)newIndex % header.getBlockSize() + 1;
				int blockNo = (int)newIndex / header.getBlockSize() + 1;
				logger.trace(CacheTableImpl.class,
							 "trace.CacheTableImpl.insert.toBeFilled4",
							 new Long(newIndex), new Long(partNo),
							 new Long(blockNo));
				CeEntry entry = getEntryFor(newIndex);

				if (entry == null)
				{
					logger.trace(CacheTableImpl.class,
								 "trace.CacheTableImpl.insert.toBeFilled5",
								 new Long(blockNo), tableName);
					if (partNo != 1)
						throw new PelvibexException(CacheTableImpl.class, "DATABASE_CORRUPTION",
												   "Table_name_all", tableName,
												   new Integer(blockNo),
												   new Long(newIndex),
												   new Integer(partNo),
												   new Long(header.getFirstUndeletedRowIndex()));
					if (!opened)
						throw new PelvibexException(CacheTableImpl.class,
												   "TABLE_CLOSED",
												   "_Table_name_", tableName);

					// A new block is set up in steps under the table file lock. The header state
					// and an ADDING_ENTRY index record, appended at the end of the file, are
					// written before the entry file is created. Then the record's first byte and
					// the header's first byte are set to SYNCHED. If the process stops in between,
					// syncUpFromState finds the trailing ADDING_ENTRY record on the next open.
					synchronized (dataFile)
					{
						try
						{
							header.setStateAndCurrentEntryNumber(CeTableHeader.ADDING_NEW_ENTRY,
																 blockNo);

							CeEntryIndex index =
								new CeEntryIndex(blockNo, CeEntryIndex.ADDING_ENTRY);
							long offset_fp = dataFile.length();
							dataFile.seek(offset_fp);
							index.toFile(dataFile);

							entry = entryManager.getEntry(newIndex);

							if (entry != null)
							{
								dataFile.seek(offset_fp);
								dataFile.writeByte(CeEntryIndex.SYNCHED);
								index.setState(CeEntryIndex.SYNCHED);
								dataFile.seek(0);
								dataFile.writeByte(CeTableHeader.SYNCHED);

								// The new block becomes visible to isEntryActive and
								// getUndeletedIndexAfter only through these registrations.
								openEntries.put(blockNo, entry);
								entryIndexes.put(new Integer(blockNo), index);
								dataFilePaths.addElement(cacheImpl.getRootPath() + File.separator + tableName +
														 File.separator + entry.getFileName());
							}
						}

						catch (IOException e)
						{
							throw new PelvibexException(CacheTableImpl.class,
													   "ROW_INSERTION_FAILURE",
													   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
						}
					}
				}

				// Reached when getEntry returned null for the new block.
				if (entry == null)
					throw new PelvibexException(CacheTableImpl.class,
											   "ROW_INSERTION_FAILURE",
											   "_Table_name_", tableName);
				synchronized (entry)
				{

					boolean tempEntryUsed = false;
					if (entry.isClosed())
						synchronized (entryLock)
						{
							if (!isEntryActive(blockNo))
								throw new PelvibexException(CacheTableImpl.class,
														   "ROW_INSERTION_FAILURE",
														   "_Table_name_Entry_deleted",
														   tableName);
							entry = entryManager.getTempEntry(newIndex);
							tempEntryUsed = true;
						}

					entry.insert(partNo, data, offset, length);

					// With a positive sync frequency the header is updated inside the entry lock,
					// and both files are fsynced when the new row count is a multiple of it. For
					// example, frequency 50 and lastRowIndex 99 after the update gives 100 % 50 ==
					// 0. Sync failures are only logged.
					if (syncFrequency > 0)
					{
						updateOnInsert();
						if ((header.getLastRowIndex() + 1) % syncFrequency == 0)
						{
							logger.trace(CacheTableImpl.class, "trace.CacheTableImpl.insert.toBeFilled6", entry.getFileName(), tableName);
							try
							{
								dataFile.getFD().sync();
								entry.getDataFile().getFD().sync();
							}
							catch (IOException e)
							{
								logger.debug(e);
							}
						}
					}

					// A full block takes no more inserts, so its entry is closed and removed from
					// openEntries; a temporary entry is closed below instead.
					if (entry.getTotalParts() == header.getBlockSize() &&
						!tempEntryUsed)
					{
						entryManager.closeEntry(entry);
						openEntries.remove(blockNo);
						logger.trace(CacheTableImpl.class, "trace.CacheTableImpl.insert.toBeFilled7", new Long(blockNo), tableName);
					}
					if (tempEntryUsed)
						entryManager.closeEntry(entry);
				}
				// Without a positive sync frequency the header is updated after the entry lock is
				// released.
				if (syncFrequency <= 0)
					updateOnInsert();

				return newIndex;
			}
			catch (PelvibexException e)
			{
				throw e;
			}
			catch (Throwable t)
			{
				throw new PelvibexException(t);
			}
		}
		finally
		{
			inUse.decrementAndGet();
		}

	}

	/**
	 * Copies bytes of one row, starting offsetInRow bytes into the row, into the caller's buffer
	 * at offset, and returns the count the entry reports.
	 */
	public synchronized int read(long row, int offsetInRow, byte[] data,
								 int offset, int length)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (offsetInRow < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ARGUMENTS",
									   "_Table_name_", tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.read.toBeFilled8", tableName,
						 new Long(row));
			int partNo = (int)row % header.getBlockSize() + 1;
			int blockNo = (int)row / header.getBlockSize() + 1;

			CeEntry entry = getEntryFor(row);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(row),
										   tableName);

			synchronized (entry)
			{
				boolean tempEntryUsed = false;
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class, "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__", new
																								   Long(row),
													   tableName);

						entry = entryManager.getTempEntry(row);
						logger.trace(CacheTableImpl.class,
									 "trace.CacheTableImpl.read.toBeFilled9",
									 new Long(blockNo), tableName);
						tempEntryUsed = true;
					}

				int bytesRead = entry.read(partNo, offsetInRow, data, offset, length);
				logger.trace(CacheTableImpl.class,
							 "error.CacheTableImpl.read.toBeFilled10",
							 new Long(bytesRead), new Long(partNo),
							 tableName);
				// Reading a block's last part closes its entry, on the expectation that reads move
				// forward; a later access reopens it through getEntryFor.
				if (partNo == header.getBlockSize() && !tempEntryUsed)
				{
					entryManager.closeEntry(entry);
					openEntries.remove(blockNo);
					logger.trace(CacheTableImpl.class,
								 "error.CacheTableImpl.read.toBeFilled11",
								 new Long(blockNo), tableName);
				}

				if (tempEntryUsed)
					entryManager.closeEntry(entry);
				return bytesRead;
			}
		}
		finally
		{
			inUse.decrementAndGet();
		}

	}

	/**
	 * Returns a new array with length bytes of the row from offset; length 0 returns null without
	 * touching the table.
	 */
	public synchronized byte[] read(long row, int offset, int length) throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (length == 0)
			return null;

		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (offset < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ARGUMENTS",
									   "_Table_name_", tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return readRowBytes(row, offset, length);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Serves rows through batches of up to ROW_READ_LIMIT rows kept in rowDataLru, reading and
	 * caching a new batch on a miss and counting hits and misses.
	 */
	public synchronized byte[] readFromCache(long row, int offset, int length) throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
					"TABLE_DELETED",
					"_Table_name_", tableName);
		if (length == 0)
			return null;

		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
					"INVALID_ROW_INDEX",
					"_Row_index__",
					new Long(row),
					tableName);

		if (offset < 0)
			throw new PelvibexException(CacheTableImpl.class,
					"INVALID_ARGUMENTS",
					"_Table_name_", tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
					"TABLE_CLOSED",
					"_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			byte[] ret = null;
			RowDataListNode oldTail, oldHead;
			ArrayList rowDataList;
			RowDataListNode node = null;
			if (rowDataLru == null)
				rowDataLru = new LRUListImpl();

			//currently performs a linear search, we can do better.
			for (Enumeration e = rowDataLru.elements(); e.hasMoreElements();)
			{
				// Each batch covers rows getStartIndex..getEndIndex inclusive, so row's slot is
				// row minus the start. An element that is not a byte array is a PelvibexException
				// stored in place of that row's data, and it is rethrown to the caller.
				node = (RowDataListNode) e.nextElement();
				if (row >= node.getStartIndex() &&
						row <= node.getEndIndex())
				{
					rowDataList = ((RowDataListNode)node.getNodeData()).getRowDataList();
					try
					{
						ret = (byte[]) rowDataList.get((int)(row - node.getStartIndex()));
					}
					catch (ClassCastException ce)
					{
						throw (PelvibexException) rowDataList.get((int)(row - node.getStartIndex()));
					}
					cacheHits++;
				}
			}
			if (node != null)
				rowDataLru.touch(node);

			if (ret == null)
			{
				// The batch size is the smaller of 100 and the number of rows after this one: with
				// last row 520 and row 500 it is 20. For the last row it is 0, readRows returns
				// nothing, and the row is read directly.
				int rowCountToRead = ROW_READ_LIMIT;
				if ((header.getLastRowIndex() - row) < ROW_READ_LIMIT)
					rowCountToRead = (int) (header.getLastRowIndex() - row);
				ArrayList rowsList = readRows(row, rowCountToRead, MAX_BATCH_BYTES, false);
				// offset and length are used only by the direct read in the else branch; a batch
				// returns its stored element unchanged.
				if (rowsList.size() > 0) //some rows are available
				{
					int totalDataLength = 0;
					for (Iterator i = rowsList.iterator(); i.hasNext();)
						totalDataLength += ((byte[]) i.next()).length;

					// Whole batches are evicted from the front, the least recently used end, until
					// the new batch fits under MAX_CACHE_BYTES.
					while (cachedBytes + totalDataLength > MAX_CACHE_BYTES)
					{
						oldHead = (RowDataListNode) rowDataLru.popFront();
						cachedBytes -= oldHead.getTotalDataLength();
					}
					// The new batch covers row through row+size-1 and is pushed at the most
					// recently used end.
					oldTail = new RowDataListNode(row, row + rowsList.size() - 1, rowsList, totalDataLength);
					rowDataLru.pushBack(oldTail);
					cachedBytes += totalDataLength;
					try
					{
						ret = (byte[]) rowsList.get(0);
					}
					catch (ClassCastException cce)
					{
						throw (PelvibexException) rowsList.get(0);
					}
				}
				else
					ret = readRowBytes(row, offset, length);
				cacheMisses++;
			}

			return ret;
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	public void printCacheStatus()
	{
		System.out.println("Total cache hits: " + cacheHits);
		System.out.println("Total cache misses: " + cacheMisses);
	}

	/**
	 * Returns up to n rows from row, bounded by totalBytes; readRows performs the argument and
	 * state checks.
	 */
	public synchronized ArrayList readN(long row, int n, int totalBytes)
		throws PelvibexException
	{
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return readRows(row, n, totalBytes, false);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Returns the entry's Vector for one part, whose element 1 is a byte array; the entry is
	 * closed after the block's last part as in read.
	 */
	public synchronized Vector readDataAndStatus(long row)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (row < 0 || row > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			int partNo = (int)row % header.getBlockSize() + 1;
			int blockNo = (int)row / header.getBlockSize() + 1;

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.readDataAndStatus.toBeFilled16",
						 tableName, new Long(row));
			CeEntry entry = getEntryFor(row);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(row),
										   tableName);

			Vector ret = null;
			synchronized (entry)
			{
				boolean tempEntryUsed = false;
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class,
													   "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__",
													   new Long(row), tableName);

						entry = entryManager.getTempEntry(row);
						logger.trace(CacheTableImpl.class,
									 "trace.CacheTableImpl.readDataAndStatus.toBeFilled17",
									 new Long(blockNo), tableName);
						tempEntryUsed = true;
					}
				ret = entry.read(partNo);
				logger.trace(CacheTableImpl.class,
							 "error.CacheTableImpl.readDataAndStatus.toBeFilled18",
							 (byte[])ret.elementAt(1),
							 new Long(partNo), tableName);
				if (partNo == header.getBlockSize() && !tempEntryUsed)
				{
					entryManager.closeEntry(entry);
					openEntries.remove(blockNo);
					logger.trace(CacheTableImpl.class,
								 "error.CacheTableImpl.readDataAndStatus.toBeFilled19",
								 new Long(blockNo), tableName);
				}

				if (tempEntryUsed)
					entryManager.closeEntry(entry);
			}
			return ret;
		}
		finally
		{
			inUse.decrementAndGet();
		}

	}

	/**
	 * Same as readN, but each element comes from the entry's readNWithStatus.
	 */
	public synchronized ArrayList
		readNDataAndStatus(long row, int n, int totalBytes)
		throws PelvibexException
	{
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			return readRows(row, n, totalBytes, true);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Overwrites length bytes of a row at offsetInRow with data from offset. An empty data array
	 * is a silent no-op. length must fit in data after offset, must not exceed the header's
	 * scratch size, and the header must allow in-place replacement.
	 */
	public synchronized void replace(long row, int offsetInRow, byte[] data,
									 int offset, int length)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (data.length == 0)
			return;

		if (row < 0 || offsetInRow < 0 || length < 0 || data.length - offset < length)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ARGUMENTS",
									   "_when_trying_to_replace_in_table_",
									   tableName, new Long(row));
		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			if (row > header.getLastRowIndex())
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index_replace",
										   new Long(row), tableName,
										   new Long(header.getLastRowIndex()));

			if (!header.isInPlaceReplacementAllowed())
				throw new PelvibexException(CacheTableImpl.class,
										   "REPLACE_FAILURE",
										   "_Table_name_", tableName);

			if (length > header.getScratchSize())
				throw new PelvibexException(CacheTableImpl.class,
										   "SCRATCH_SIZE_EXCEEDED",
										   "_Table_name_", tableName);

			int partNo = (int)row % header.getBlockSize() + 1;
			int blockNo = (int)row / header.getBlockSize() + 1;

			CeEntry entry = getEntryFor(row);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(row),
										   tableName);

			synchronized (entry)
			{
				boolean tempEntryUsed = false;
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class,
													   "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__",
													   new Long(row), tableName);

						entry = entryManager.getTempEntry(row);
						tempEntryUsed = true;
					}

				entry.replace(partNo, offsetInRow, data, offset, length);
				if (tempEntryUsed)
					entryManager.closeEntry(entry);
			}
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Deletes every undeleted row from the first one through row and returns how many were
	 * deleted. An empty table, or a row before the first undeleted row, gives 0.
	 */
	public synchronized long deleteUpto(long row) throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (header.getLastRowIndex() < 0)
			return 0;

		if (row < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			long firstRowIndex = header.getFirstUndeletedRowIndex();
			if (row < firstRowIndex)
				return 0;

			return deleteRows(firstRowIndex, row);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Deletes rows startIndex..endIndex inclusive and returns the count. It works only on tables
	 * that support deletion by part; a start past the last row gives 0.
	 */
	public long deleteRange(long startIndex, long endIndex)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (startIndex > header.getLastRowIndex())
			return 0;

		if (startIndex < 0 || endIndex < 0)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "Start_index__",
									   new Long(startIndex),
									   new Long(endIndex),
									   tableName);

		if (!header.isByPartDeletionSupported())
			throw new PelvibexException(CacheTableImpl.class,
									   "BY_PART_DELETION_NOT_SUPPORTED",
									   "_Table_name_", tableName);

		if (startIndex > endIndex)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ARGUMENTS",
									   "_Table_name_", tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();
			return deleteRows(startIndex, endIndex);
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Fsyncs every open entry and then the table file. It returns false if any step failed, but
	 * still attempts the rest.
	 */
	public synchronized boolean sync()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		boolean rc = true;

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		try
		{
			inUse.incrementAndGet();
			if (isLruEnabled())
				ensureReady();

			Enumeration entries = openEntries.elements();
			while (entries.hasMoreElements())
			{
				CeEntry entry = (CeEntry)entries.nextElement();
				if (!entry.sync())
					rc = false;
			}

			try
			{
				dataFile.getFD().sync();
			}
			catch (Exception e)
			{
				rc = false;
			}

			return rc;
		}
		finally
		{
			inUse.decrementAndGet();
		}
	}

	/**
	 * Logs the header's counters and, for each loaded index record, the entry's file name, state,
	 * part counts and scratch area.
	 */
	public void peekStatus()
	{
		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled24", tableName);

		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled25",
					 new Long(header.getState()));

		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled26",
					 new Long(header.getNumberOfUndeletedRows()));

		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled27",
					 new Long(header.getLastRowIndex()));

		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled28",
					 new Long(header.getFirstUndeletedRowIndex()));

		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl.peekStatus.toBeFilled29",
					 new Long(header.getDeletedEntriesCount()));
		Enumeration entryIndexEnumeration = entryIndexes.elements();
		while (entryIndexEnumeration.hasMoreElements())
		{
			int entryNo = ((CeEntryIndex)
				entryIndexEnumeration.nextElement()).getFileNo();

			CeEntry entry = (CeEntry)openEntries.get(entryNo);
			if (entry == null)
			{
				try
				{
					// Blocks whose index is marked DELETED are skipped; other blocks not yet open
					// are opened and kept in openEntries.
					if (!isEntryActive(entryNo))
						continue;
					entry = entryManager.getEntry((entryNo - 1) * header.getBlockSize());
					entryManager.updateLRUList(entry);
					openEntries.put(entryNo, entry);

				}
				catch (Exception e)
				{
					logger.error(CacheTableImpl.class,
								 "error.CacheTableImpl.peekStatus.toBeFilled30",
								 e.getMessage());
					logger.debug(e);
				}
			}

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.peekStatus.toBeFilled31",
						 entry.getFileName());

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.peekStatus.toBeFilled32",
						 new Long(entry.getState()));

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.peekStatus.toBeFilled33",
						 new Long(entry.getTotalParts()));

			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.peekStatus.toBeFilled34",
						 new Long(entry.getDeletedRowsCount()));

			logger.info(CacheTableImpl.class,
						"trace.CacheTableImpl.peekStatus.toBeFilled35");

			entry.printScratchArea();

		}
	}

	/**
	 * Number of index records loaded into entryIndexes, or -1 if the map is gone.
	 */
	public synchronized long getNumberOfCeEntryInDBTable()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (entryIndexes != null)
			return entryIndexes.size();
		else
			return -1;
	}

	int getTableScratchSize()
	{
		return header.getScratchSize();
	}

	int getTableBlockSize()
	{
		return header.getBlockSize();
	}

	boolean isByPartDeletionSupported()
	{
		return header.isByPartDeletionSupported();
	}

	boolean isInPlaceReplacementAllowed()
	{
		return header.isInPlaceReplacementAllowed();
	}

	/**
	 * Creates CeTable.tbl for a new table, writes the initial header and closes the file again;
	 * open() must follow before any row is accessed.
	 */
	void initialize()
		throws PelvibexException
	{
		entryManager = new CacheEntryManager(this, logger);
		try
		{
			tableFilePath = cacheImpl.getRootPath() +
				File.separator + tableName +
				File.separator + "CeTable.tbl";

			dataFile = openFile(tableFilePath);
			header.setTableFile(dataFile);
			header.initialize();
			closeFile(dataFile);
			dataFile = null;
			header.setTableFile(dataFile);
		}
		catch (IOException e)
		{
			logger.error(
				"Exception Occured!! Message is --> " + e.getMessage());
			logger.debug(e);
			throw new PelvibexException(CacheTableImpl.class, "TABLE_CREATION_FAILURE",
									   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
		}
	}

	/**
	 * Updates the header's insert counters, then fsyncs the table file if the header asks for a
	 * sync after each update; sync errors are only logged.
	 */
	void updateOnInsert() throws PelvibexException
	{
		header.updateOnInsert();
		if (syncAfterEachUpdate())
			try
			{
				dataFile.getFD().sync();
			}
			catch (Exception e)
			{
				logger.debug(e);
			}
	}

	boolean syncAfterEachUpdate()
	{
		return header.syncAfterEachUpdate();
	}

	/**
	 * Closes the entry and drops it from openEntries, taking the block number from its file name
	 * of the form Ce<n>.dat: Ce12.dat gives 12.
	 */
	void closeEntry(CeEntry entry)
	{
		entry.close();
		String entfile = entry.getFileName();
		int fileNo = Integer.parseInt(entfile.substring(2, entfile.indexOf('.')));
		openEntries.remove(fileNo);
	}

	/**
	 * Deletes rows row1..row2 block by block and returns the count, then moves the first-undeleted
	 * pointer if deletion started there.
	 */
	synchronized long deleteRows(long row1, long row2) throws PelvibexException
	{
		long deletedCount = 0;
		long firstRowIndex = header.getFirstUndeletedRowIndex();

		if (row2 < firstRowIndex)
			return 0;

		// row1 is raised to the first undeleted row. startIndex keeps that value to decide
		// afterwards whether the pointer must move.
		long startIndex = row1 = row1 < firstRowIndex ? firstRowIndex : row1;
		long previousIndex = row1;
		long nextIdx = 0;

		while (previousIndex <= row2 && previousIndex <= header.getLastRowIndex())
		{
			CeEntry entry = getEntryFor(previousIndex);
			int entryNumber = (int)previousIndex / header.getBlockSize() + 1;
			if (entry == null)
			{
				// A block with no active entry is skipped by jumping to the first row of the next
				// block: for block 3 with size 100, row 300.
				previousIndex = entryNumber * header.getBlockSize();
				continue;
			}

			boolean tempEntryUsed = false;
			synchronized (entry)
			{
				if (entry.isClosed())
				{
					if (!isEntryActive(entryNumber))
					{
						previousIndex += header.getBlockSize();
						continue;
					}
					entry = entryManager.getTempEntry(previousIndex);
					tempEntryUsed = true;
				}

				// nextIdx is the last row to delete in this block: the smaller of the block's last
				// existing row and row2. With size 100, previousIndex 250, a block holding 80
				// parts and row2 400, it is 279, so parts 51..80 are deleted.
				nextIdx = Math.min((entryNumber - 1) * header.getBlockSize() +
								   entry.getTotalParts() - 1, row2);
				if (previousIndex > nextIdx)
				{
					logger.warn(CacheTableImpl.class,
								"error.CacheTableImpl.deleteRows.toBeFilled47");
					previousIndex = entryNumber * header.getBlockSize();
					continue;
				}

				// The header holds DELETING_ROWS while the entry changes, so an interrupted delete
				// makes open() recount rows through recountIfSyncing.
				header.setState(CeTableHeader.DELETING_ROWS);
				int rowsDeleted =
					entry.deleteRange((int)previousIndex % header.getBlockSize() + 1, (int)nextIdx % header.getBlockSize() +
																					  1);
				deletedCount += rowsDeleted;
				header.decrementRowsCount(rowsDeleted);
				if (tempEntryUsed)
					entryManager.closeEntry(entry);

				// Once every slot of the block is deleted, its entry file is removed under
				// entryLock so no reader opens a temporary entry for it meanwhile.
				if (entry.getDeletedRowsCount() == header.getBlockSize())
					synchronized (entryLock)
					{
						removeEntry(entry);
						logger.trace(CacheTableImpl.class,
									 "trace.CacheTableImpl.deleteRows.toBeFilled48",
									 entry.getFileName(), tableName);
					}
				header.setState(CeTableHeader.SYNCHED);
				previousIndex = nextIdx + 1;
			}
		}
		// If deletion reached the last row, the table has no undeleted rows and the pointer goes
		// one past it; otherwise updateFirstUndeletedIndex searches forward from the last deleted
		// row.
		if (header.getFirstUndeletedRowIndex() == startIndex)
		{
			if (nextIdx == header.getLastRowIndex())
				header.setFirstUndeletedRowIndex(nextIdx + 1);
			else
				updateFirstUndeletedIndex(nextIdx);
		}
		header.updateOnDelete();
		if (syncAfterEachUpdate())
			try
			{
				dataFile.getFD().sync();
			}
			catch (Exception e)
			{
				logger.debug(e);
			}

		return deletedCount;
	}

	/**
	 * Closes the table to free resources, returning false and doing nothing while any call holds
	 * inUse. inUse is checked again after gcInProgress is raised, because a call that incremented
	 * it before seeing the flag would otherwise run against a table being closed. Threads waiting
	 * in ensureReady are woken through gcLock at the end.
	 */
	boolean onGC()
	{
		if (inUse.get() > 0)
			return false;

		gcInProgress = true;
		if (inUse.get() > 0)
		{
			gcInProgress = false;
			return false;
		}
		try
		{
			close();
		}
		catch (PelvibexException e)
		{
			logger.error(CacheTableImpl.class, "error.CacheTableImpl.onGC.toBeFilled55", e.getMessage());
			logger.debug(e);
		}

		closedByGc = true;
		gcInProgress = false;
		synchronized (gcLock)
		{
			gcLock.notify();
		}
		return true;
	}

	/**
	 * Returns the open entry for the row's block, opening it through the entry manager when the
	 * block's index is active, or null when it is not. Each returned entry is moved up in the
	 * entry manager's LRU list.
	 */
	private CeEntry getEntryFor(long row)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		int blockNo = (int)row / header.getBlockSize() + 1;

		CeEntry entry = (CeEntry)openEntries.get(blockNo);
		if (entry != null)
		{
			entryManager.updateLRUList(entry);
			return entry;
		}

		// openEntries is checked again under the table lock so two callers do not both open the
		// same block; if an entry was still mapped when the new one is stored, the displaced one
		// is closed.
		synchronized (this)
		{
			boolean active = isEntryActive(blockNo);
			CeEntry retval = (CeEntry)openEntries.get(blockNo);
			if (retval != null)
			{
				entryManager.updateLRUList(retval);
				return retval;
			}
			if (active)
			{
				retval = entryManager.getEntry(row);
				entryManager.updateLRUList(retval);

				CeEntry oldEntry = (CeEntry)openEntries.put(blockNo, retval);
				if (oldEntry != null)
					entryManager.closeEntry(oldEntry);
				return retval;
			}
			else
				return null;
		}
	}

	private boolean isLruEnabled()
	{
		return cacheImpl.m_bLRUEnabledForCacheTable;
	}

	private boolean isClosedByGc()
	{
		return closedByGc;
	}

	/**
	 * Finds the first undeleted row after lastDeletedRow by locating the next loaded index record
	 * and asking its entry for its first undeleted part.
	 */
	private void updateFirstUndeletedIndex(long lastDeletedRow)
		throws PelvibexException
	{

		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		try
		{
			// Block numbers with no loaded index are stepped over up to the last block; with size
			// 100 and lastDeletedRow 149 the search starts at block 2.
			int entryNo = (int)(lastDeletedRow / header.getBlockSize()) + 1;
			long offset = 0;
			CeEntryIndex index = null;
			synchronized (dataFile)
			{
				int lastEntryNo = (int)(header.getLastRowIndex() / header.
					getBlockSize()) + 1;
				while (index == null)
				{
					index = (CeEntryIndex)entryIndexes.get(new Integer(entryNo));
					if (index == null)
						if (entryNo < lastEntryNo)
							entryNo++;
						else
							break;
				}

				if (index != null)
				{
					offset = index.getEntryOffset();
					dataFile.seek(offset);
					// From that record the table file is read as 5-byte records, a state byte then
					// an int file number. Records whose state byte is 8 are skipped whole, and the
					// first other record names the entry to use. Reaching end of file sets the
					// pointer one past the last row.
					while (true)
					{
						if (dataFile.getFilePointer() == dataFile.length())
						{
							header.setFirstUndeletedRowIndex(header.getLastRowIndex() + 1);
							return;
						}
						if (dataFile.readByte() == 8)
							dataFile.readInt();
						else
							break;
					}
					int fileNo = dataFile.readInt();
					CeEntry e = getEntryFor((fileNo - 1) * header.getBlockSize());
					int firstActiveIndex = e.getFirstUndeletedPartNo();
					// With size 100, file 4 and first undeleted part 7, the new first row is
					// 3*100+7-1 = 306.
					header.setFirstUndeletedRowIndex((fileNo - 1) * header.getBlockSize() + firstActiveIndex - 1);
				}
				else
					header.setFirstUndeletedRowIndex((lastEntryNo) * header.getBlockSize());
			}

		}
		catch (IOException e)
		{
			throw new PelvibexException(CacheTableImpl.class,
									   "An IOException occured while updating the first undeleted  row index of the table.",
									   "underlying_cause", e.getMessage(), e);
		}
	}

	/**
	 * Shared by read and readFromCache: allocates a buffer of length bytes, or of the row's stored
	 * length when length is -1, and fills it starting offsetInRow bytes into the row.
	 */
	private byte[] readRowBytes(long row, int offsetInRow, int length)
		throws PelvibexException
	{
		int partNo = (int)row % header.getBlockSize() + 1;
		int blockNo = (int)row / header.getBlockSize() + 1;
		if (length == -1)
			length = getRowLength(row);
		logger.trace(CacheTableImpl.class,
					 "trace.CacheTableImpl._read.toBeFilled12",
					 tableName, new Long(row));

		CeEntry entry = getEntryFor(row);
		if (entry == null)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(row),
									   tableName);

		byte[] retBuffer = new byte[length];
		synchronized (entry)
		{
			boolean tempEntryUsed = false;
			if (entry.isClosed())
				synchronized (entryLock)
				{
					if (!isEntryActive(blockNo))
						throw new PelvibexException(CacheTableImpl.class, "INVALID_ROW_INDEX",
												   "_Corresponding_entry_already_deleted_Row_index__", new Long(row),
												   tableName);
					entry = entryManager.getTempEntry(row);
					logger.trace(CacheTableImpl.class,
								 "trace.CacheTableImpl._read.toBeFilled13",
								 new Long(blockNo),
								 tableName);

					tempEntryUsed = true;
				}

			entry.read(partNo, offsetInRow, retBuffer, 0, length);

			logger.trace(CacheTableImpl.class,
						 "error.CacheTableImpl._read.toBeFilled14",
						 new Long(length), new Long(partNo), tableName);

			if (partNo == header.getBlockSize() && !tempEntryUsed)
			{
				entryManager.closeEntry(entry);
				openEntries.remove(blockNo);
				logger.trace(CacheTableImpl.class,
							 "error.CacheTableImpl._read.toBeFilled15",
							 new Long(blockNo), tableName);
			}
			if (tempEntryUsed)
				entryManager.closeEntry(entry);
			return retBuffer;
		}
	}

	/**
	 * Collects up to length rows from startIndex across consecutive blocks. Each element is what
	 * the entry's readN or readNWithStatus returned, and the byte budget shrinks by what each
	 * block produced.
	 */
	private synchronized ArrayList readRows(final long startIndex,
											int length,
											int maxBatchBytes,
											boolean withStat)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		if (startIndex < 0 || startIndex > header.getLastRowIndex())
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(startIndex),
									   tableName);

		if (!opened && !isClosedByGc())
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		if (isLruEnabled())
			ensureReady();

		ArrayList result = new ArrayList();
		int partNo;
		byte[] statusBytes;
		CeEntry entry;
		int rowsPerEntry;
		long idx = startIndex;
		// The loop covers the blocks from the one holding startIndex to the one holding
		// startIndex+length. With block size 100, startIndex 250, length 120 and full blocks,
		// block 3 yields parts 51..100 (50 rows, 70 left), then idx moves to 300 and block 4
		// yields up to 70 rows.
		int startEntryNo = (int)startIndex / header.getBlockSize() + 1;
		int endEntryNo = (int)(startIndex + length) / header.getBlockSize() + 1;
		int blockNo = startEntryNo;

		while (blockNo <= endEntryNo)
		{
			partNo = (int)idx % header.getBlockSize() + 1;
			logger.trace(CacheTableImpl.class,
						 "trace.CacheTableImpl.readN.toBeFilled20",
						 tableName, new Long(idx));

			entry = getEntryFor(idx);
			if (entry == null)
				throw new PelvibexException(CacheTableImpl.class,
										   "INVALID_ROW_INDEX",
										   "_Row_index__",
										   new Long(idx),
										   tableName);
			rowsPerEntry = entry.getTotalParts() - partNo + 1;

			if (rowsPerEntry > length)
				rowsPerEntry = length;
			else
				length -= rowsPerEntry;
			// A block with nothing left to read from partNo ends the batch; this also covers a
			// length of 0.
			if (rowsPerEntry <= 0)
				break;

			boolean tempEntryUsed = false;
			synchronized (entry)
			{
				if (entry.isClosed())
					synchronized (entryLock)
					{
						if (!isEntryActive(blockNo))
							throw new PelvibexException(CacheTableImpl.class,
													   "INVALID_ROW_INDEX",
													   "_Corresponding_entry_already_deleted_Row_index__",
													   new Long(idx), tableName);

						entry = entryManager.getTempEntry(idx);
						logger.trace(CacheTableImpl.class,
									 "trace.CacheTableImpl.readN.toBeFilled21",
									 new Long(blockNo), tableName);

						tempEntryUsed = true;
					}

				int bytesRead = 0;

				ArrayList rawBlock = null;
				if (withStat)
				{
					rawBlock = entry.readNWithStatus(partNo, rowsPerEntry, maxBatchBytes);
				}
				else
				{
					rawBlock = entry.readN(partNo, rowsPerEntry, maxBatchBytes);
				}

				result.addAll(rawBlock);
				for (Iterator i = rawBlock.iterator(); i.hasNext();)
				{
					// With status, each element is a Vector whose element 1 is the byte array
					// counted against the budget.
					statusBytes = (byte[])(withStat ? ((Vector)i.next())
						.get(1) : i.next());
					bytesRead += statusBytes.length;
				}

				maxBatchBytes -= bytesRead;
				// The next block is read from its first row: block number times this entry's part
				// count, 300 for block 3 of 100 parts.
				idx = blockNo * entry.getTotalParts();
				logger.trace(CacheTableImpl.class,
							 "error.CacheTableImpl.readN.toBeFilled22",
							 new Long(bytesRead), new Long(length),
							 tableName);

				if (partNo == header.getBlockSize() && !tempEntryUsed)
				{
					entryManager.closeEntry(entry);
					openEntries.remove(blockNo);

					logger.trace(CacheTableImpl.class,
								 "error.CacheTableImpl.readN.toBeFilled23",
								 new Long(blockNo),
								 tableName);
				}

				if (tempEntryUsed)
					entryManager.closeEntry(entry);

				blockNo++;
			}
		}
		return result;
	}

	/**
	 * Asks the row's entry for the part's stored length, using a temporary entry if the entry was
	 * closed.
	 */
	private int getRowLength(long rowIndex) throws PelvibexException
	{
		int partNo = (int)rowIndex % header.getBlockSize() + 1;
		int blockNo = (int)rowIndex / header.getBlockSize() + 1;

		CeEntry entry = getEntryFor(rowIndex);
		if (entry == null)
			throw new PelvibexException(CacheTableImpl.class,
									   "INVALID_ROW_INDEX",
									   "_Row_index__",
									   new Long(rowIndex),
									   tableName);
		synchronized (entry)
		{
			boolean tempEntryUsed = false;
			if (entry.isClosed())
				synchronized (entryLock)
				{
					if (!isEntryActive(blockNo))
						throw new PelvibexException(CacheTableImpl.class,
												   "INVALID_ROW_INDEX",
												   "_Corresponding_entry_already_deleted_Row_index__",
												   new Long(rowIndex), tableName);

					entry = entryManager.getTempEntry(rowIndex);
					tempEntryUsed = true;
				}
			int dataLen = entry.getRowLength(partNo);
			if (tempEntryUsed)
				entryManager.closeEntry(entry);
			return dataLen;
		}
	}

	/**
	 * A row counts as deleted when its block has no active entry, checked both before and after
	 * taking the entry lock; otherwise the entry reports whether the part is deleted.
	 */
	private boolean checkRowDeleted(long rowIndex) throws PelvibexException
	{
		int partNo = ((int) rowIndex) % header.getBlockSize() + 1;
		int blockNo = ((int) rowIndex) / header.getBlockSize() + 1;

		CeEntry entry = getEntryFor(rowIndex);
		if (entry == null)
			return true;

		synchronized (entry)
		{
			boolean tempEntryUsed = false;
			if (entry.isClosed())
			{
				synchronized (entryLock)
				{
					if (!isEntryActive(blockNo))
						return true;
					entry = entryManager.getTempEntry(rowIndex);
					tempEntryUsed = true;
				}
			}
			boolean isDeleted = entry.isPartDeleted(partNo);

			if (tempEntryUsed)
				entryManager.closeEntry(entry);
			return isDeleted;
		}
	}

	/**
	 * Decodes the table name by replacing sequences of the cache's prefix plus a letter a..m with
	 * characters such as backslash, slash, space, quote or colon, and caches the result in
	 * actualTableName.
	 */
	private String resolveActualName()
	{
		if (actualTableName == null)
		{
			StringBuffer buffer = new StringBuffer(tableName);
			int i = 0;
			char c = 0;
			int len = 0;
			String pattern;
			String tabName;
			String dbTableNamePrefix = cacheImpl.getDBTableNamePrefix();
			// Replace each escape sequence (prefix + letter) with the character it stands for
			while (i != -1)
			{
				// Each pass replaces the first occurrence of the earliest letter in a..m order,
				// not the earliest position. len comes from the letter-a pattern, and every
				// prefix-plus-letter has that length. With prefix P, xPcyPbz becomes xPcy/z on the
				// first pass (b is tried before c), then x y/z; the loop ends when no letter
				// matches.
				tabName = buffer.toString();
				pattern = dbTableNamePrefix + "a";
				len = pattern.length();
				if ((i = tabName.indexOf(pattern)) != -1)
					c = '\\';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "b")) != -1)
					c = '/';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "c")) != -1)
					c = ' ';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "d")) != -1)
					c = '?';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "e")) != -1)
					c = '\"';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "f")) != -1)
					c = '<';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "g")) != -1)
					c = '>';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "h")) != -1)
					c = '|';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "i")) != -1)
					c = ']';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "j")) != -1)
					c = '[';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "k")) != -1)
					c = '+';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "l")) != -1)
					c = ';';
				else if ((i = tabName.indexOf(dbTableNamePrefix + "m")) != -1)
					c = ':';
				if (i != -1)
					buffer = buffer.replace(i, i + len, "" + c);
			}
			actualTableName = buffer.toString();
		}
		return actualTableName;
	}

	/**
	 * Brings the table file back to a consistent state after an interrupted operation, chosen by
	 * the header's state byte, then marks the header SYNCHED. States 0 and 8 return at once. The
	 * other branches finish a pending new entry, a pending entry removal, or a pending compaction.
	 */
	private void syncUpFromState()
		throws PelvibexException
	{
		int entryNo;
		byte state = header.getState();
		if (state == 0)
			return;
		else if (state == 8)
			return;
		else if (state == 2)
		{
			logger.trace(CacheTableImpl.class,
						 "debug.CacheTableImpl.syncup.toBeFilled36",
						 tableName);
			entryNo = header.getCurrentEntryNumber();
			// offset_fp is a row index, the first row of the entry, which is what getEntry takes.
			long offset_fp = (entryNo - 1) * header.getBlockSize();
			try
			{
				// Only the last 5-byte record is examined, since insert appends the ADDING_ENTRY
				// record at the end. If it belongs to the current entry, the entry file is opened
				// or created through getEntry and closed, then the record's state byte is set to
				// SYNCHED.
				long fp = 44L;
				long size = dataFile.length();
				if (size > fp + 1)
				{
					fp = size - 5;
					dataFile.seek(fp);
					CeEntryIndex index = new CeEntryIndex();
					index.fromFile(dataFile);
					if (index.getFileNo() == entryNo &&
						index.getState() == CeEntryIndex.ADDING_ENTRY)
					{

						CeEntry entry = entryManager.getEntry(offset_fp);
						entryManager.closeEntry(entry);
						dataFile.seek(fp);
						dataFile.writeByte(CeEntryIndex.SYNCHED);
						index.setState(CeEntryIndex.SYNCHED);
					}
				}
			}
			catch (Exception e)
			{
				logger.error(CacheTableImpl.class,
							 "error.CacheTableImpl.syncup.toBeFilled37",
							 e.getMessage());
				logger.debug(e);
			}
		}
		else if (state == 4)
		{
			logger.trace(CacheTableImpl.class,
						 "debug.CacheTableImpl.syncup.toBeFilled38",
						 tableName);
			entryNo = header.getCurrentEntryNumber();
			String entriesToBeScanned =
				"Ce" + entryNo + ".dat";
			String entriesToBeScannedPath =
				cacheImpl.getRootPath() + File.separator + tableName +
				File.separator + entriesToBeScanned;

			try
			{
				long fp = 44L;
				long size = dataFile.length();
				dataFile.seek(fp);
				CeEntryIndex index;
				// Scans for the record of the current entry. DELETING_ENTRY only needs the record
				// marked DELETED and the deleted count raised. SYNCHED means removal is done in
				// full here. DELETED means only the header count may lag, and it is raised when it
				// is exactly one short of the DELETED records found.
				while (fp < size)
				{
					index = new CeEntryIndex();
					index.fromFile(dataFile);
					if (index.getFileNo() == entryNo)
					{
						byte indexState = index.getState();
						if (indexState == CeEntryIndex.DELETING_ENTRY)
						{
							logger.trace(CacheTableImpl.class,
										 "debug.CacheTableImpl.syncup.toBeFilled39",
										 new Long(entryNo));
							dataFile.seek(fp);
							dataFile.writeByte(CeEntryIndex.DELETED);
							header.onEntryDelete();
						}
						else if (indexState == CeEntryIndex.SYNCHED)
						{
							logger.trace(CacheTableImpl.class,
										 "debug.CacheTableImpl.syncup.toBeFilled40",
										 new Long(entryNo));
							dataFile.seek(fp);
							dataFile.writeByte(CeEntryIndex.DELETING_ENTRY);
							CeEntry entry = entryManager.getEntry((long)(entryNo - 1) * header.getBlockSize());
							entryManager.remove(entry);
							dataFile.seek(fp);
							dataFile.writeByte(CeEntryIndex.DELETED);
							header.onEntryDelete();
						}
						else if (indexState == CeEntryIndex.DELETED)
						{
							logger.trace(CacheTableImpl.class,
										 "debug.CacheTableImpl.syncup.toBeFilled41",
										 new Long(entryNo));
							int deletedEntriesCount =
								header.getDeletedEntriesCount();

							fp = 44L;
							size = dataFile.length();
							dataFile.seek(fp);

							int invalidCount = 0;
							while (fp < size)
							{
								index = new CeEntryIndex();
								index.fromFile(dataFile);
								if (index.getState() == CeEntryIndex.DELETED)
									invalidCount++;
								fp += 5;
							}

							if (deletedEntriesCount == invalidCount - 1)
							{
								header.onEntryDelete();
								logger.trace(CacheTableImpl.class,
											 "debug.CacheTableImpl.syncup.toBeFilled42",
											 new Long(deletedEntriesCount),
											 new
											 Long(header.
											 getDeletedEntriesCount()));
							}
						}
						break;
					}
					fp += 5;
				}
			}
			catch (Exception e)
			{
				logger.error(CacheTableImpl.class,
							 "error.CacheTableImpl.syncup.toBeFilled43",
							 e.getMessage());
				logger.debug(e);
			}
			// The entry's data file is deleted whatever the scan found, including after a failure.
			File entryFile = new File(entriesToBeScannedPath);
			entryFile.delete();
		}
		else if (state == 1)
		{
			logger.trace(CacheTableImpl.class,
						 "debug.CacheTableImpl.syncup.toBeFilled44",
						 tableName);
			try
			{
				String dfgFilePath =
					cacheImpl.getRootPath() + File.separator + tableName +
					File.separator + "CeTable.dfg";
				File dfgFile = new File(dfgFilePath);
				// A compacted CeTable.dfg is adopted only if its own header reached SYNCHED: it
				// then replaces CeTable.tbl and the method returns with that header unchanged. A
				// dfg shorter than the header, or one not SYNCHED, is deleted and the old table
				// file is kept.
				if (dfgFile.exists())
				{
					if (dfgFile.length() < 44L)
					{
						dfgFile.delete();
					}
					else
					{
						RandomAccessFile compactedFile =
							openFile(dfgFile);
						CeTableHeader dfgHeader = new CeTableHeader(logger);
						dfgHeader.setTableFile(compactedFile);
						dfgHeader.load();

						if (dfgHeader.getState() == CeTableHeader.SYNCHED)
						{
							closeFile(dataFile);

							File tableFile = new File(tableFilePath);
							tableFile.delete();

							compactedFile.close();
							dfgFile.renameTo(tableFile);
							header = dfgHeader;
							dataFile =
								openFile(tableFilePath);
							header.setTableFile(dataFile);
							return;
						}
						else
						{
							closeFile(compactedFile);
							dfgFile.delete();
						}
					}
				}
			}
			catch (IOException e)
			{
				logger.error(
					"Exception!! Message is --> " + e.getMessage());
				logger.debug(e);
			}
		}

		header.setState(CeTableHeader.SYNCHED);
	}

	/**
	 * On open, checks the block holding the row after the recorded last row; if that block has an
	 * entry, its part count gives the real last row. With size 100, recorded last 149 and 60 parts
	 * in block 2, the last row becomes 100+60-1 = 159, and the header gets the difference of 10.
	 * The entry is then closed.
	 */
	private void updateLastRowIndex()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);

		long lastRowIndex = header.getLastRowIndex();
		int entryNo = (int)(lastRowIndex + 1) / header.getBlockSize() + 1;

		CeEntry entry = getEntryFor(lastRowIndex + 1);
		if (entry != null)
		{
			long currentLastRowIndex = lastRowIndex;
			lastRowIndex = (entryNo - 1) *
						   header.getBlockSize() +
						   entry.getTotalParts() - 1;
			if (currentLastRowIndex != lastRowIndex)
			{
				header.updateOnStart(lastRowIndex -
									 currentLastRowIndex);
				logger.trace(CacheTableImpl.class,
							 "debug.CacheTableImpl.updateLastRowIndex.toBeFilled45",
							 tableName, new Long(lastRowIndex),
							 new Long(currentLastRowIndex));
			}
			entryManager.closeEntry(entry);
			openEntries.remove(entryNo);
		}
	}

	/**
	 * If the recorded first undeleted row is already deleted, moves the pointer forward and saves
	 * the header, syncing if configured; an empty or negative range is left alone.
	 */
	private void refreshFirstRowIndex() throws PelvibexException
	{
		long firstRowIndex = header.getFirstUndeletedRowIndex();
		long lastRowIndex = header.getLastRowIndex();
		if (firstRowIndex < 0 || firstRowIndex > lastRowIndex)
			return;

		if (checkRowDeleted(firstRowIndex))
		{
			updateFirstUndeletedIndex(firstRowIndex);
			header.updateOnDelete();
			if (syncAfterEachUpdate())
				try
				{
					dataFile.getFD().sync();
				}
				catch (Exception e)
				{
					logger.debug(e);
				}
			logger.trace(CacheTableImpl.class,
						 "debug.CacheTableImpl.updateFirstRowIndex.toBeFilled46",
						 new Long(header.getFirstUndeletedRowIndex()), tableName);
		}
	}

	/**
	 * True when the block number has a loaded index record not marked DELETED. It throws on a
	 * table that is not open, so it runs only after open() sets opened.
	 */
	private boolean isEntryActive(int entryNo)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);

		if (!opened)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_CLOSED",
									   "_Table_name_", tableName);
		synchronized (dataFile)
		{
			CeEntryIndex index = (CeEntryIndex)entryIndexes.
								 get(new Integer(entryNo));
			if (index == null || index.getState() == CeEntryIndex.DELETED)
				return false;
			else
				return true;
		}
	}

	/**
	 * Removes an entry file and retires its index record in steps that syncUpFromState can resume:
	 * header DELETING_ENTRY with the file number, record DELETING_ENTRY, file removal, then record
	 * DELETED and header SYNCHED.
	 */
	private void removeEntry(CeEntry entry)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		long offset;
		try
		{
			String filename = entry.getFileName();
			int fileNumber = Integer.
							 parseInt(filename.substring(2,
														 filename.indexOf('.')));
			synchronized (dataFile)
			{
				header.setStateAndCurrentEntryNumber(CeTableHeader.DELETING_ENTRY, fileNumber);

				CeEntryIndex index = (CeEntryIndex)entryIndexes.
									 get(new Integer(fileNumber));
				if (index == null)
					throw new PelvibexException(CacheTableImpl.class,
											   "ENTRY_DOES_NOT_EXIST",
											   "Entry_No_",
											   new Integer(entry.
						getFileNumber()));
				// The in-memory index is marked DELETED before the disk byte is written, so
				// isEntryActive rejects the block while its file is removed.
				offset = index.getEntryOffset();
				index.setState(CeEntryIndex.DELETED);
				dataFile.seek(offset);
				dataFile.writeByte(CeEntryIndex.DELETING_ENTRY);
				openEntries.remove(fileNumber);
			}
			entryManager.remove(entry);
			synchronized (dataFile)
			{
				dataFile.seek(offset);
				dataFile.writeByte(CeEntryIndex.DELETED);
				header.onEntryDelete();
				header.setState(CeTableHeader.SYNCHED);

				entryIndexes.remove(new Integer(fileNumber));
				dataFilePaths.removeElement(cacheImpl.getRootPath() + File.separator + tableName + File.separator + filename);
			}
			// Compaction here uses double the thresholds applied at open.
			compactIfNeeded(deletedThresholdPercent * 2, deletedThresholdCount * 2);
		}
		catch (IOException e)
		{
			throw new PelvibexException(CacheTableImpl.class,
									   "UNABLE_TO_REMOVE_ENTRY",
									   "_entry_name_",
									   entry.getFileName(), tableName, e.getMessage(), e);

		}
	}

	/**
	 * Rewrites the table file without DELETED index records. It writes the header and surviving
	 * records to CeTable.dfg, swaps it in for CeTable.tbl and reloads the header, all under the
	 * table file lock.
	 */
	private void compactTable()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		logger.trace(CacheTableImpl.class,
					 "debug.CacheTableImpl.compactTable.toBeFilled49", tableName);

		synchronized (dataFile)
		{
			try
			{
				logger.trace(CacheTableImpl.class,
							 "debug.CacheTableImpl.compactTable.toBeFilled50",
							 tableName);
				header.setState(CeTableHeader.COMPACTING);
				String destFilePath =
					cacheImpl.getRootPath() + File.separator + tableName +
					File.separator + "CeTable.dfg";
				RandomAccessFile destFile =
					openFile(destFilePath);
				header.setTableFile(destFile);
				header.dump();
				// Index records start right after the 44-byte header. Only records not marked
				// DELETED are copied, and DELETED ones are also dropped from entryIndexes.
				int offset = 44;
				dataFile.seek(offset);
				destFile.seek(offset);
				Enumeration entryIndexEnumeration = entryIndexes.elements();
				CeEntryIndex entryIndex;
				while (entryIndexEnumeration.hasMoreElements())
				{
					entryIndex = (CeEntryIndex)entryIndexEnumeration.
								 nextElement();
					if (entryIndex.getState() != CeEntryIndex.DELETED)
						entryIndex.toFile(destFile);
					else
						entryIndexes.remove(new Integer(entryIndex.getFileNo()));
				}
				header.setState(CeTableHeader.SYNCHED);

				// The old file is deleted before the rename. If the process stops in between,
				// open() finds only CeTable.dfg and renames it; a SYNCHED dfg found beside the old
				// file is adopted by syncUpFromState.
				closeFile(dataFile);
				File tableFile = new File(tableFilePath);
				tableFile.delete();
				closeFile(destFile);

				new File(destFilePath).
					renameTo(tableFile);

				dataFile =
					openFile(tableFilePath);
				header.setTableFile(dataFile);
				header.load();

				logger.trace(CacheTableImpl.class,
							 "debug.CacheTableImpl.compactTable.toBeFilled51",
							 tableName);
			}
			catch (IOException e)
			{
				throw new PelvibexException(CacheTableImpl.class,
										   "UNABLE_TO_COMPACT_TABLE",
										   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
			}
		}

		logger.trace(CacheTableImpl.class,
					 "debug.CacheTableImpl.compactTable.toBeFilled52", tableName);
	}

	/**
	 * Compacts when deleted entries exceed minPercentage percent of all index records and number
	 * at least minCount. For example, a 1044-byte file has 200 records; with 30 deleted, 10
	 * percent and count 20, 3000 > 2000 and 30 >= 20, so it compacts.
	 */
	private void compactIfNeeded(int minPercentage, int minCount)
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		try
		{
			long fileLength = dataFile.length();
			int entryIndexCount =
				(int)(fileLength - 44L) /
				5;

			if (100 * header.getDeletedEntriesCount() > minPercentage *
				entryIndexCount &&
				header.getDeletedEntriesCount() >= minCount)
				compactTable();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Reads every 5-byte index record after the header into entryIndexes, then records the paths
	 * of the table directory's files.
	 */
	private void loadEntryIndexes()
		throws PelvibexException
	{
		if (deleted)
			throw new PelvibexException(CacheTableImpl.class,
									   "TABLE_DELETED",
									   "_Table_name_", tableName);
		long fp;
		long size;
		CeEntryIndex index;
		try
		{
			fp = 44L;
			size = dataFile.length();
			dataFile.seek(fp);

			while (fp < size)
			{
				index = new CeEntryIndex();
				index.fromFile(dataFile);

				// A record is kept when its Ce<n>.dat file exists, whatever its state. A record
				// whose file is gone and not already DELETED is marked DELETED on disk, and the
				// read position is restored afterwards. A later record with the same number
				// replaces an earlier one in the map.
				if (isEntryIndexValid(index))
					entryIndexes.put(new Integer(index.getFileNo()), index);
				else if (index.getState() != CeEntryIndex.DELETED)
				{
					long presentfp = dataFile.getFilePointer();
					long indexOffset = index.getEntryOffset();
					dataFile.seek(indexOffset);
					dataFile.writeByte(CeEntryIndex.DELETED);
					index.setState(CeEntryIndex.DELETED);
					dataFile.seek(presentfp);
				}
				fp += 5;
			}
			// Every file in the table directory except CeTable.tbl is recorded as a data file
			// path.
			String[] entryFiles = (new File(cacheImpl.getRootPath() + File.separator + tableName)).list();
			for (int i = 0; i < entryFiles.length; i++)
			{
				if (entryFiles[i].
					equalsIgnoreCase("CeTable.tbl"))
					continue;
				dataFilePaths.addElement(cacheImpl.getRootPath() + File.separator + tableName + File.separator + entryFiles[i]);
			}
		}
		catch (IOException e)
		{
			throw new PelvibexException(CacheTableImpl.class,
									   "UNABLE_TO_INITIALIZE_TABLE",
									   "_Table_name_underlying_cause", tableName, e.getMessage(), e);
		}
		catch (PelvibexException ex)
		{
			throw ex;
		}
	}

	/**
	 * When the header was left in DELETING_ROWS, the row count cannot be trusted and is rebuilt
	 * from the entries before the header returns to SYNCHED.
	 */
	private void recountIfSyncing()
		throws PelvibexException
	{
		if (header.getState() != CeTableHeader.DELETING_ROWS)
			return;
		logger.trace(CacheTableImpl.class,
					 "debug.CacheTableImpl.syncupAvailableRowCount.toBeFilled53", tableName);
		recountRows();
		header.setState(CeTableHeader.SYNCHED);
	}

	/**
	 * Recomputes the undeleted row count by summing total parts minus deleted rows over every
	 * record not marked DELETED; entries with no rows left are removed. Each record is sought
	 * again before reading because removeEntry moves the table file pointer.
	 */
	private void recountRows()
		throws PelvibexException
	{
		try
		{
			long offset = 44L;
			long fileSize = dataFile.length();
			dataFile.seek(offset);
			int count = 0;
			while (offset < fileSize)
			{
				dataFile.seek(offset);
				CeEntryIndex index = new CeEntryIndex();
				index.fromFile(dataFile);
				offset += 5;
				if (index.getState() == CeEntryIndex.DELETED)
					continue;
				long entryOffset = (index.getFileNo() - 1) * header.getBlockSize();
				CeEntry tempEntry = getEntryFor(entryOffset);
				if (tempEntry == null)
				{
					logger.trace(CacheTableImpl.class,
								 "trace.CacheTableImpl.hanldeDeletingRowsFailure.toBeFilled54",
								 new Long(entryOffset),
								 new Long(index.getState()));
					continue;
				}
				int tempCount =
					tempEntry.getTotalParts() -
					tempEntry.getDeletedRowsCount();
				count += tempCount;
				if (tempCount == 0)
					removeEntry(tempEntry);
				else
				{
					entryManager.closeEntry(tempEntry);
					openEntries.remove(index.getFileNo());
				}
			}
			header.setNumberOfUndeletedRows(count);
			header.updateOnDelete();
		}
		catch (IOException e)
		{
			throw new PelvibexException(
				CacheTableImpl.class,
				"UNABLE_TO_UPDATE_TABLE_HEADER",
				"Failed_to_reach_the_syncup_state_from_deletingRows_state_",
				e.getMessage(), e);
		}
	}

	/**
	 * Reopens a table that onGC closed, with the exclusivity it had before, under the table lock.
	 */
	private void reopenIfClosedByGc() throws PelvibexException
	{
		if (!closedByGc)
			return;
		synchronized (this)
		{
			open(exclusivelyOpen);
			closedByGc = false;
		}
	}

	/**
	 * Runs at the start of public operations when LRU is on. It waits in intervals of
	 * m_nTableWaitIntervalOnGC while onGC is running, reopens the table if GC closed it, and marks
	 * the table recently used with the table-file manager.
	 */
	private void ensureReady() throws PelvibexException
	{
		while (gcInProgress)
			synchronized (gcLock)
			{
				try
				{
					gcLock.wait(cacheImpl.m_nTableWaitIntervalOnGC);
				}
				catch (InterruptedException ie)
				{
					logger.debug(ie);
				}
			}
		if (isClosedByGc())
			reopenIfClosedByGc();

		updateTableLru();
	}

	private void updateTableLru() throws PelvibexException
	{
		cacheImpl.m_tableFileManager.updateLRUList(this);
	}

	/**
	 * Without LRU, a system property may choose rws or rwd mode, so writes reach the device
	 * synchronously with or without metadata; otherwise the mode is rw. With LRU, the shared
	 * file-handle manager opens the file and the table is registered with the table-file manager,
	 * undone by closeFile.
	 */
	private RandomAccessFile openFile(String filePath)
		throws IOException, PelvibexException
	{
		RandomAccessFile ret = null;
		if (!isLruEnabled())
		{
			String synchronization =
				System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
			if (synchronization != null)
			{
				if (synchronization.equalsIgnoreCase("rws"))
					ret = new RandomAccessFile(filePath, "rws");
				else if (synchronization.equalsIgnoreCase("rwd"))
					ret = new RandomAccessFile(filePath, "rwd");
			}
			if (ret == null)
				ret = new RandomAccessFile(filePath, "rw");
		}
		else
		{
			ret = cacheImpl.m_FileHandleManager.openTableFile(filePath);
			cacheImpl.m_tableFileManager.addTable(this);
		}
		return ret;
	}

	private RandomAccessFile openFile(File file)
		throws IOException, PelvibexException
	{
		return openFile(file.getAbsolutePath());
	}

	/**
	 * Closes directly without LRU; otherwise hands the file back to the file-handle manager and
	 * unregisters the table from the table-file manager.
	 */
	private void closeFile(RandomAccessFile file)
		throws IOException, PelvibexException
	{
		if (!isLruEnabled())
			file.close();
		else
		{
			cacheImpl.m_FileHandleManager.closeTableFile(file);
			cacheImpl.m_tableFileManager.removeTable(this);
		}
	}

	/**
	 * Treats an index record as valid only when its Ce<n>.dat file exists in the table directory.
	 */
	private boolean isEntryIndexValid(CeEntryIndex index)
	{
		boolean isValid = true;
		int entryNo = index.getFileNo();
		String entriesToBeScanned =
			"Ce" + entryNo + ".dat";
		String entriesToBeScannedPath =
			cacheImpl.getRootPath() + File.separator + tableName +
			File.separator + entriesToBeScanned;

		File dataFile = new File(entriesToBeScannedPath);
		if (!dataFile.exists())
			return false;

		return isValid;
	}

}

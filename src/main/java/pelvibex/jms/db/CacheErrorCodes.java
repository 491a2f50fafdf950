/*
 * Declares the error identifiers and user-facing messages for the cache database package as
 * interface constants. These are implicitly public, static and final, so implementing classes such
 * as CacheHome and CacheSingletonHome use them without qualification. Constants come in pairs: an
 * ERR_ identifier whose string value equals the name of the message constant declared right after
 * it, followed by that message. CacheHome passes ERR_DB_UNABLE_TO_LOAD_CLASS to PelvibexException
 * along with the failing class name as detail and the caught exception as cause.
 */
package pelvibex.jms.db;

import pelvibex.jms.common.CommonErrorCodes;

/**
 * Error codes and messages for the database package
 */
public interface CacheErrorCodes extends CommonErrorCodes
{

  /**
   * This is thrown when the database data gets corrupted
   */
  final String ERR_DB_DATABASE_CORRUPTION =
      "DATABASE_CORRUPTION";
  /**
   * Message paired with ERR_DB_DATABASE_CORRUPTION; as with every pair here, that identifier's
   * value is this constant's name.
   */
  final String DATABASE_CORRUPTION =
      "Database has got corrupted. Please do not delete your database and contact support@vendor.example immediately.";
  final String ERR_DB_CACHE_STARTUP_FAILURE =
      "CACHE_STARTUP_FAILURE";
  /**
   * The message names one cause, an unset path; the cache's root path is what ICache.getRootPath
   * returns.
   */
  final String CACHE_STARTUP_FAILURE =
      "Cache startup failure. Path has not been set by kernel.";
  /**
   * Pair for using a cache that was never started, as opposed to CACHE_STARTUP_FAILURE for a start
   * that failed.
   */
  final String ERR_DB_CACHE_NOT_STARTED =
      "CACHE_NOT_STARTED";
  final String CACHE_NOT_STARTED =
      "Cache not started.";
  /**
   * Pair for a missing table; ICache.isTableExisting checks the same condition and returns a
   * boolean instead of throwing.
   */
  final String ERR_DB_TABLE_DOES_NOT_EXIST =
      "TABLE_DOES_NOT_EXIST";
  final String TABLE_DOES_NOT_EXIST =
      "Table does not exist.";
  final String ERR_DB_TABLE_ALREADY_OPEN =
      "TABLE_ALREADY_OPEN";
  /**
   * All operands are literals, so the compiler folds the concatenation into one constant; the text
   * covers both conflicts that ICacheTable.open's exclusive flag can cause.
   */
  final String TABLE_ALREADY_OPEN =
      "Cannot open the table. Either the table is already open in exclusive mode or you are trying to open the table in "
      +
      " exclusive mode when it is already open.";
  /**
   * Pair for access to a closed table; ICacheTable.close describes how exclusive and
   * reference-counted non-exclusive closes differ.
   */
  final String ERR_DB_TABLE_CLOSED =
      "TABLE_CLOSED";
  final String TABLE_CLOSED =
      "Trying to access a closed table.";
  /**
   * Pair for a name clash in ICache.createTable, where tables are identified by tableName.
   */
  final String ERR_DB_TABLE_ALREADY_EXISTS =
      "TABLE_ALREADY_EXISTS";
  final String TABLE_ALREADY_EXISTS =
      "Table with the same name already exists.";
  final String ERR_DB_TABLE_OPEN =
      "TABLE_OPEN";
  /**
   * Folded into one constant at compile time; the identifier names the table's state while this
   * text names the refused operation, deletion.
   */
  final String TABLE_OPEN =
      "Cannot delete an open table. Please close the table before trying "
      + " to delete it.";
  /**
   * Pair for failures of ICache.tables, which returns the table names as an Enumeration.
   */
  final String ERR_DB_UNABLE_TO_CREATE_TABLE_ENUMERATION =
      "UNABLE_TO_CREATE_TABLE_ENUMERATION";
  final String UNABLE_TO_CREATE_TABLE_ENUMERATION =
      "Unable to create the table enumeration.";
  final String ERR_DB_DATABASE_INTEGRITY_FAILURE =
      "DATABASE_INTEGRITY_FAILURE";
  /**
   * The message ties this failure to recovering data during cache startup, not to later reads.
   */
  final String DATABASE_INTEGRITY_FAILURE =
      "Failed to recover data from cache during cache startup.";
  final String ERR_DB_DIRECTORY_CREATION_FAILURE =
      "DIRECTORY_CREATION_FAILURE";
  /**
   * Concatenated literals fold into one constant; the message names invalid characters and a full
   * disk as the probable causes.
   */
  final String DIRECTORY_CREATION_FAILURE
      = "Directory for the required table could not be created. Probable cause : " +
      "Either some invalid character being used for directory creation or the disk is full ";
  /**
   * CacheHome throws this identifier with " className " plus the class name as detail;
   * CacheSingletonHome refers to the UNABLE_TO_LOAD_CLASS message constant directly.
   */
  final String ERR_DB_UNABLE_TO_LOAD_CLASS =
      "UNABLE_TO_LOAD_CLASS";
  final String UNABLE_TO_LOAD_CLASS =
      "Unable to load appropriate instance of ICache.";
  /**
   * Insert pair; on success ICacheTable.insert returns the new row's index instead.
   */
  final String ERR_DB_ROW_INSERTION_FAILURE =
      "ROW_INSERTION_FAILURE";
  final String ROW_INSERTION_FAILURE =
      "Unable to insert a new row.";
  /**
   * Pair for the limit ICacheTable.replace documents: a replace cannot write past the row's
   * scratch area.
   */
  final String ERR_DB_SCRATCH_SIZE_EXCEEDED =
      "SCRATCH_SIZE_EXCEEDED";
  final String SCRATCH_SIZE_EXCEEDED =
      "Can't replace more than the size of scratch space.";
  final String ERR_DB_REPLACE_FAILURE =
      "REPLACE_FAILURE";
  /**
   * General refusal of in-place replacement, separate from the size cases SCRATCH_SIZE_EXCEEDED
   * and REPLACE_NOT_POSSIBLE.
   */
  final String REPLACE_FAILURE =
      "In-place replacement not allowed.";
  final String ERR_DB_TABLE_CREATION_FAILURE =
      "TABLE_CREATION_FAILURE";
  final String TABLE_CREATION_FAILURE =
      "Unable to create the table.";
  final String ERR_DB_TABLE_HEADER_WRITE_FAILURE =
      "TABLE_HEADER_WRITE_FAILURE";
  /**
   * The message names the tbl file as the target of the failed header write.
   */
  final String TABLE_HEADER_WRITE_FAILURE =
      "Unable to write table header onto the tbl file.";
  final String ERR_DB_MODE_UNSUPPORTED_ERROR =
      "MODE_UNSUPPORTED_ERROR";
  /**
   * Pair for the non-exclusive mode that ICacheTable.open selects when its exclusive flag is
   * false.
   */
  final String MODE_UNSUPPORTED_ERROR =
      "Non-exclusive mode of table not supported.";
  final String ERR_DB_ENTRY_CREATION_FAILURE =
      "ENTRY_CREATION_FAILURE";
  final String ENTRY_CREATION_FAILURE =
      "Unable to create entry file.";
  final String ERR_DB_READ_FAILURE =
      "READ_FAILURE";
  /**
   * Entry-file read pair; UNABLE_TO_READ_ROW near the end is a separate pair under the shorter
   * ERR_ prefix.
   */
  final String READ_FAILURE =
      "Unable to read row from entry file.";
  /**
   * This and the next pair cover ICacheTable.setUserDefinedStatus and getUserDefinedStatus, which
   * handle one status byte per row.
   */
  final String ERR_DB_UNABLE_TO_SET_USER_STATUS =
      "UNABLE_TO_SET_USER_STATUS";
  final String UNABLE_TO_SET_USER_STATUS =
      "Unable to set user defined status for a row.";
  final String ERR_DB_UNABLE_TO_GET_USER_STATUS =
      "UNABLE_TO_GET_USER_STATUS";
  final String UNABLE_TO_GET_USER_STATUS =
      "Unable to get user defined status for a row.";
  final String ERR_DB_UNABLE_TO_FIND_ROW_LENGTH =
      "UNABLE_TO_FIND_ROW_LENGTH";
  /**
   * Pair for failures of ICacheTable.getDataLength.
   */
  final String UNABLE_TO_FIND_ROW_LENGTH =
      "Unable to figure out the length of the row.";
  final String ERR_DB_UNABLE_TO_DELETE_RANGE =
      "UNABLE_TO_DELETE_RANGE";
  /**
   * Pair for range deletion; ICacheTable.deleteRange includes both end indexes.
   */
  final String UNABLE_TO_DELETE_RANGE =
      "Unable to delete range of rows from table.";
  final String ERR_DB_UNABLE_TO_LOAD_ENTRY_HEADER =
      "UNABLE_TO_LOAD_ENTRY_HEADER";
  final String UNABLE_TO_LOAD_ENTRY_HEADER =
      "Unable to load entry header.";
  final String ERR_DB_UNABLE_TO_LOAD_TABLE_HEADER =
      "UNABLE_TO_LOAD_TABLE_HEADER";
  /**
   * Load failure of the table header, as opposed to INVALID_TABLE_HEADER for a header that is
   * present but not proper.
   */
  final String UNABLE_TO_LOAD_TABLE_HEADER =
      "Unable to load table header.";
  final String ERR_DB_UNABLE_TO_SET_TABLE_STATE =
      "UNABLE_TO_SET_TABLE_STATE";
  final String UNABLE_TO_SET_TABLE_STATE =
      "Unable to set table state.";
  final String ERR_DB_UNABLE_TO_OPEN_TABLE =
      "UNABLE_TO_OPEN_TABLE";
  final String UNABLE_TO_OPEN_TABLE =
      "Unable to open table.";
  final String ERR_DB_UNABLE_TO_UPDATE_TABLE_HEADER =
      "UNABLE_TO_UPDATE_TABLE_HEADER";
  final String UNABLE_TO_UPDATE_TABLE_HEADER =
      "Unable to update header field for the table.";
  final String ERR_DB_UNABLE_TO_REMOVE_ENTRY =
      "UNABLE_TO_REMOVE_ENTRY";
  final String UNABLE_TO_REMOVE_ENTRY =
      "Unable to remove entry from the table.";
  final String ERR_DB_UNABLE_TO_INITIALIZE_ENTRY_HEADER =
      "UNABLE_TO_INITIALIZE_ENTRY_HEADER";
  final String UNABLE_TO_INITIALIZE_ENTRY_HEADER =
      "Unable to initialize entry header.";
  final String ERR_DB_UNABLE_TO_UPDATE_ENTRY_HEADER =
      "UNABLE_TO_UPDATE_ENTRY_HEADER";
  final String UNABLE_TO_UPDATE_ENTRY_HEADER =
      "Unable to update entry header.";
  final String ERR_DB_UNABLE_TO_SET_ENTRY_STATUS =
      "UNABLE_TO_SET_ENTRY_STATUS";
  final String UNABLE_TO_SET_ENTRY_STATUS =
      "Unable to set entry status.";
  final String ERR_DB_UNABLE_TO_COPY_INTO_SCRATCH_AREA =
      "UNABLE_TO_COPY_INTO_SCRATCH_AREA";
  /**
   * Pair for copying a row's original data into its scratch area, which is sized by createTable's
   * scratchSize.
   */
  final String UNABLE_TO_COPY_INTO_SCRATCH_AREA =
      "Unable to copy orignal row data into scratch area.";
  final String ERR_DB_UNABLE_TO_DUMP_ROW_INDEX =
      "UNABLE_TO_DUMP_ROW_INDEX";
  final String UNABLE_TO_DUMP_ROW_INDEX =
      "Unable to dump row index onto enty file.";
  final String ERR_DB_UNABLE_TO_LOAD_ROW_INDEX =
      "UNABLE_TO_LOAD_ROW_INDEX";
  final String UNABLE_TO_LOAD_ROW_INDEX =
      "Unable to load row index from entry file.";
  /**
   * Master table pairs follow: updating, loading and dumping its header, then removing and adding
   * table indexes.
   */
  final String ERR_DB_UNABLE_TO_UPDATE_MASTER_TABLE_HEADER =
      "UNABLE_TO_UPDATE_MASTER_TABLE_HEADER";
  final String UNABLE_TO_UPDATE_MASTER_TABLE_HEADER =
      "Unable to update master table header.";
  final String ERR_DB_UNABLE_TO_LOAD_MASTER_TABLE_HEADER =
      "UNABLE_TO_LOAD_MASTER_TABLE_HEADER";
  final String UNABLE_TO_LOAD_MASTER_TABLE_HEADER =
      "Unable to load master table header.";
  final String ERR_DB_UNABLE_TO_DUMP_MASTER_TABLE_HEADER =
      "UNABLE_TO_DUMP_MASTER_TABLE_HEADER";
  final String UNABLE_TO_DUMP_MASTER_TABLE_HEADER =
      "Unable to dump master table header.";
  final String ERR_DB_UNABLE_TO_REMOVE_TABLE_FROM_MASTER_TABLE =
      "UNABLE_TO_REMOVE_TABLE_FROM_MASTER_TABLE";
  final String UNABLE_TO_REMOVE_TABLE_FROM_MASTER_TABLE =
      "Unable to remove table index from master table.";
  final String ERR_DB_UNABLE_TO_ADD_TABLE_TO_MASTER_TABLE =
      "UNABLE_TO_ADD_TABLE_TO_MASTER_TABLE";
  final String UNABLE_TO_ADD_TABLE_TO_MASTER_TABLE =
      "Unable to add table index to master table.";
  final String ERR_DB_COMPACTION_FAILURE =
      "COMPACTION_FAILURE";
  /**
   * Cache-wide compaction pair; UNABLE_TO_COMPACT_TABLE below is the per-table pair, and
   * createTable's compaction flag requests regular compaction.
   */
  final String COMPACTION_FAILURE =
      "Unable to compact cache.";
  final String ERR_DB_UNABLE_TO_DELETE_TABLE_INDEX =
      "UNABLE_TO_DELETE_TABLE_INDEX";
  final String UNABLE_TO_DELETE_TABLE_INDEX =
      "Unable to delete table index.";
  /**
   * This identifier, its value and its message name contain T0 exactly as written, so any
   * reference must use that spelling.
   */
  final String ERR_DB_UNABLE_T0_DUMP_TABLE_INDEX =
      "UNABLE_T0_DUMP_TABLE_INDEX";
  final String UNABLE_T0_DUMP_TABLE_INDEX =
      "Unable to dump table index onto file.";
  final String ERR_DB_UNABLE_T0_LOAD_TABLE_INDEX =
      "UNABLE_T0_LOAD_TABLE_INDEX";
  final String UNABLE_T0_LOAD_TABLE_INDEX =
      "Unable to load table index from file.";
  /**
   * Entry index load and dump pairs, alongside the row index and table index pairs above.
   */
  final String ERR_DB_UNABLE_TO_LOAD_ENTRY_INDEX =
      "UNABLE_TO_LOAD_ENTRY_INDEX";
  final String UNABLE_TO_LOAD_ENTRY_INDEX =
      "Unable to load entry index from file.";
  final String ERR_DB_UNABLE_TO_DUMP_ENTRY_INDEX =
      "UNABLE_TO_DUMP_ENTRY_INDEX";
  final String UNABLE_TO_DUMP_ENTRY_INDEX =
      "Unable to dump entry index to file.";
  final String ERR_DB_UNABLE_TO_CREATE_STARTUP_DIRECTORY =
      "UNABLE_TO_CREATE_STARTUP_DIRECTORY";
  final String UNABLE_TO_CREATE_STARTUP_DIRECTORY =
      "Unable to create startup directory for the cache.";
  final String ERR_DB_REPLACE_NOT_POSSIBLE =
      "REPLACE_NOT_POSSIBLE";
  /**
   * Pair for a replace on a row whose data length is too small, separate from the scratch-size
   * limit.
   */
  final String REPLACE_NOT_POSSIBLE =
              "Unable to replace at a row with lesser data length.";
  /**
   * NULL_BUFFER, INVALID_OFFSET and INVALID_LENGTH match the byteData, off and len parameters of
   * ICacheTable.insert and read.
   */
  final String ERR_DB_NULL_BUFFER =
      "NULL_BUFFER";
  final String NULL_BUFFER =
      "Failed to insert data as the buffer is null.";
  final String ERR_DB_INVALID_OFFSET =
      "INVALID_OFFSET";
  final String INVALID_OFFSET =
      "Invalid offset.";
  final String ERR_DB_INVALID_LENGTH =
      "INVALID_LENGTH";
  final String INVALID_LENGTH =
      "Invalid length of data.";
  final String ERR_DB_INVALID_ROW_INDEX =
      "INVALID_ROW_INDEX";
  /**
   * Pair for a row index that does not refer to a valid row.
   */
  final String INVALID_ROW_INDEX =
      "Trying to access an invalid row.";
  final String ERR_DB_INVALID_TABLE_HEADER =
      "INVALID_TABLE_HEADER";
  final String INVALID_TABLE_HEADER =
      "Table Header not proper.";
  final String ERR_DB_FILE_CLOSED =
      "FILE_CLOSED";
  /**
   * File-level counterpart of TABLE_CLOSED: the access is to a closed file rather than a closed
   * table.
   */
  final String FILE_CLOSED =
      "Trying to access a closed file.";
  /**
   * Deleted rows and empty rows each have their own pair.
   */
  final String ERR_DB_ROW_DELETED =
      "ROW_DELETED";
  final String ROW_DELETED =
      "Trying to access a deleted row.";
  final String ERR_DB_EMPTY_ROW =
      "EMPTY_ROW";
  final String EMPTY_ROW =
      "Trying to access an empty row.";
  final String ERR_DB_INVALID_ARGUMENTS =
      "INVALID_ARGUMENTS";
  final String INVALID_ARGUMENTS =
      "Invalid arguments.";
  /**
   * Pair for deleting only part of something, which this cache does not support.
   */
  final String ERR_DB_BY_PART_DELETION_NOT_SUPPORTED =
      "BY_PART_DELETION_NOT_SUPPORTED";
  final String BY_PART_DELETION_NOT_SUPPORTED =
      "By-part deletion not supported.";
  final String ERR_DB_READ_INDEX_UPDATE_FAILURE = 
      "READ_INDEX_UPDATE_FAILURE";
  /**
   * Folded into one constant; ICacheTable.getFirstRowIndex reports this first undeleted index, or
   * -1L when no row remains.
   */
  final String READ_INDEX_UPDATE_FAILURE = 
      "An IOException occured while updating the first undeleted "
      + " row index of the table.";
  final String ERR_DB_UNABLE_TO_DELETE_ENTRY =
      "UNABLE_TO_DELETE_ENTRY";
  /**
   * The message says deletion is refused when another entry exists for the same file.
   */
  final String UNABLE_TO_DELETE_ENTRY =
      "Unable to delete entry, another entry exists for the same file.";
  final String ERR_DB_INVALID_TABLE_STATE =
      "INVALID_TABLE_STATE";
  final String INVALID_TABLE_STATE =
      "Invalid table state.";
  final String ERR_DB_UNABLE_TO_COMPACT_TABLE =
      "UNABLE_TO_COMPACT_TABLE";
  final String UNABLE_TO_COMPACT_TABLE =
      "Unable to compact table.";
  final String ERR_DB_INVALID_SCRATCH_SIZE =
      "INVALID_SCRATCH_SIZE";
  /**
   * Pair for a createTable scratchSize above the limit the message attributes to server.cfg.
   */
  final String INVALID_SCRATCH_SIZE =
      "Failed to create the table because the scratch size passed is more than "
      + " the scratch size specified in server.cfg file.";
  final String ERR_DB_UNABLE_TO_INITIALIZE_TABLE =
      "UNABLE_TO_INITIALIZE_TABLE";
  final String UNABLE_TO_INITIALIZE_TABLE =
      "Unable to initialize table. ";
  final String ERR_DB_ENTRY_DOES_NOT_EXIST =
      "ENTRY_DOES_NOT_EXIST";
  final String ENTRY_DOES_NOT_EXIST =
      "Entry does not exist. ";
  final String ERR_DB_UNABLE_TO_FIND_ROW_STATUS =
      "UNABLE_TO_FIND_ROW_STATUS";
  /**
   * Pair for ICacheTable.isRowDeleted failures; the message names an IOException as the cause.
   */
  final String UNABLE_TO_FIND_ROW_STATUS =
      "An IOException occured while trying to find whether the row is deleted "
      + "or not.";
  final String ERR_DB_CAN_NOT_READ_BEYOND_ROW_LENGTH = 
      "CAN_NOT_READ_BEYOND_ROW_LENGTH";
  /**
   * Matches the case both ICacheTable.read overloads document: asking for more data than the row
   * holds.
   */
  final String CAN_NOT_READ_BEYOND_ROW_LENGTH = 
      "Length of the data to be read exceeded the actual row length.";
  final String ERR_DB_ZERO_SIZE_ROWS_NOT_SUPPORTED = 
      "ZERO_SIZE_ROWS_NOT_SUPPORTED";
  /**
   * Pair for rows of length zero, which the message says are not supported.
   */
  final String ZERO_SIZE_ROWS_NOT_SUPPORTED = 
      "Zero size rows not supported.";
  /**
   * Pair for calls after ICacheTable.delete, whose contract says later calls on that instance give
   * an error.
   */
  final String ERR_DB_TABLE_DELETED = "TABLE_DELETED";
  final String TABLE_DELETED = "Table already deleted.";
  /**
   * From here on identifiers drop DB_ from the prefix but keep the pairing of value and message
   * name.
   */
  final String ERR_HANDLE_COUNT_EXCEEDED = "HANDLE_COUNT_EXCEEDED";
  final String HANDLE_COUNT_EXCEEDED =
      "File handle count has exceeded the MAX_COUNT specified in server.cfg file.";
  final String ERR_UNABLE_TO_OPEN_ENTRY_FILE = "UNABLE_TO_OPEN_ENTRY_FILE";
  final String UNABLE_TO_OPEN_ENTRY_FILE = "Unable to open entry file.";
  /**
   * Generic header load pair, next to the entry, table and master table header pairs above.
   */
  final String ERR_UNABLE_TO_LOAD_HEADER = "UNABLE_TO_LOAD_HEADER";
  final String UNABLE_TO_LOAD_HEADER = "Unable to load header.";
  /**
   * Row write and read pairs, shorter counterparts of ROW_INSERTION_FAILURE and READ_FAILURE.
   */
  final String ERR_UNABLE_TO_WRITE_ROW = "UNABLE_TO_WRITE_ROW";
  final String UNABLE_TO_WRITE_ROW = "Unable to write row.";
  final String ERR_UNABLE_TO_READ_ROW = "UNABLE_TO_READ_ROW";
  final String UNABLE_TO_READ_ROW = "Unable to read row.";
}

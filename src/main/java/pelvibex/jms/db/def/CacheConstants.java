/*
 * Shared constants for the cache's on-disk files: lock offsets, status flag bytes for the cache
 * and for its entries, and the master and table file names with their defrag and backup variants.
 */
package pelvibex.jms.db.def;

interface CacheConstants
{
    // ************************************************************************
    //  Constants
    // ************************************************************************

    // Offset constants used while manipulating cache entry file
    public static final long s_MASTER_TABLE_LOCK_OFFSET             = 0;

    /**
     * The cache state flags are distinct single bits, so an OR such as CORRUPT|LOCKED = 0x09 keeps
     * each one testable with AND; SYNCED is 0x00, the value with no bit set.
     */
    public static final byte s_CACHE_SYNCED                         = 0x00;
    public static final byte s_CACHE_CORRUPT                        = 0x01;
    public static final byte s_CACHE_COMPACT                        = 0x02;
    public static final byte s_CACHE_FRAGMENTED                     = 0x04;
    public static final byte s_CACHE_LOCKED                         = 0x08;

    /**
     * Like the master table lock offset, both of these offsets are 0.
     */
    public static final long s_TABLE_LOCK_OFFSET                    = 0;
    public static final long s_ENTRY_TABLE_LOCK_OFFSET              = 0;

    /**
     * The entry flags use the same bit layout, and NOT_IN_USE is 0x00; COMPLETED (0x02) and
     * NOT_COMPLETED (0x04) are separate bits, not two states of one bit.
     */
    public static final byte s_CACHE_ENTRY_NOT_IN_USE               = 0x00;
    public static final byte s_CACHE_ENTRY_IN_USE                   = 0x01;
    public static final byte s_CACHE_ENTRY_COMPLETED                = 0x02;
    public static final byte s_CACHE_ENTRY_NOT_COMPLETED            = 0x04;

    /**
     * Each .tbl name has a .dfg defrag counterpart, and the master table also has a .bak backup
     * name.
     */
    public static final String  CACHE_MASTER_TABLE_FILE_NAME        = "CeMaster.tbl";
    public static final String  CACHE_MASTER_TABLE_DEFRAG_NAME      = "CeMaster.dfg";
    public static final String  CACHE_MASTER_TABLE_BACKUP_NAME      = "CeMaster.bak";
    public static final String  CACHE_TABLE_FILE_NAME               = "CeTable.tbl";
    public static final String  CACHE_TABLE_DFG_FILE_NAME           = "CeTable.dfg";

}

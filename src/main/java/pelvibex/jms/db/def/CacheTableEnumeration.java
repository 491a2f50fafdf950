/*
 * Enumerates the live tables recorded in the master file through its own read-only handle, opened
 * on the master path and positioned just past the 10-byte header. It reads one entry ahead:
 * hasMoreElements() fetches and holds the next table, nextElement() hands it out, and the offset
 * and status of the last entry read stay available through getCompleteTableEntry(). The file
 * length is captured once at construction, so entries appended later are not seen, and the handle
 * is closed when entries run out or a read fails.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.NoSuchElementException;

class CacheTableEnumeration implements Enumeration,
 CacheErrorCodes
{
    private CacheMasterTable masterTable;
    private RandomAccessFile masterFile;
    private byte type;
    /**
     * Offset of the next entry to read, tracked alongside the file's own pointer; set to the
     * length to end the walk.
     */
    private long mstrFilePointer = -1;
    private long tableOffset = -1;
    private long tblsSize = -1;
    private ICacheTable curTbl;
    private ICacheTable nxtTbl;
    private IPelvibexLogger logger = null;

    CacheTableEnumeration(CacheMasterTable masterTable, IPelvibexLogger logger) throws PelvibexException
    {
        this.logger = logger;
        try
        {
            this.masterTable = masterTable;
            masterFile = new RandomAccessFile(masterTable.
                getMasterTableName(), "r");

            mstrFilePointer = CacheMasterTable.TOTAL_HEADER_SIZE;
            masterFile.seek(mstrFilePointer);
            tblsSize = masterFile.length();
        }
        catch (IOException ioexception)
        {
            if(masterFile != null)
            {
                try
                {
                    masterFile.close();
                }
                catch(IOException ioexception1)
                {
                }
            }
            throw new PelvibexException(CacheTableEnumeration.class,"UNABLE_TO_CREATE_TABLE_ENUMERATION");
        }
    }

    public boolean hasMoreElements()
    {
        if(nxtTbl == null)
            nxtTbl = nextTable();
        if(nxtTbl != null)
            return true;
        try
        {
            masterFile.close();
        }
        catch(IOException exception)
        {
        }
        return false;
    }

    public Object nextElement()
        throws NoSuchElementException
    {
        if(nxtTbl == null)
            nxtTbl = nextTable();
        curTbl = nxtTbl;
        if(curTbl == null)
            throw new NoSuchElementException("No more elements");
        else
        {
            nxtTbl = null;
            return curTbl;
        }
    }

    /**
     * Copies offset and status of the most recently read entry; call it right after nextElement(),
     * since a following hasMoreElements() reads ahead and replaces both.
     */
    void getCompleteTableEntry(CacheTableIndex ti) {
        ti.setOffset(tableOffset);
        ti.setStatus(type);
    }

    void close() {
        try
        {
            masterFile.close();
        }
        catch(IOException exception)
        {
            logger.warn(CacheTableEnumeration.class,"error.CacheTableEnumeration.close.toBeFilled0", exception.getMessage());
            logger.debug(exception);
        }
    }

    /**
     * Locks the master table so these reads do not interleave with its synchronized writes. An
     * entry with status 1, one still being added, ends the whole enumeration, and status 4 entries
     * are skipped. Each entry spans 1 status byte, 2 length bytes and the name's bytes, so a
     * 6-character ASCII name moves the pointer by 9.
     */
    private ICacheTable nextTable() {
        CacheTableImpl cacheTableimpl;
        synchronized(masterTable)
        {
            cacheTableimpl = null;
            try
            {
                while(mstrFilePointer < tblsSize)
                {
                    type = masterFile.readByte();
                    // an entry still being added ends the enumeration
                    if(type == 1)
                    {
                        tableOffset = -1;
                        mstrFilePointer = tblsSize;
                        masterFile.close();
                        break;
                    }
                String s1 = masterFile.readUTF();
                tableOffset = mstrFilePointer;
                mstrFilePointer += 1 + (2 + s1.getBytes("UTF-8").length);
                if(type != 4)
                {
                    // The table object carries only the name; its display name is null.
                    cacheTableimpl = new CacheTableImpl(masterTable.cacheImpl, null, s1, logger);
                    break;
                }
                }
            }
            catch(IOException ioexception)
            {
                logger.error("Exception Occured!! Message is --> " + ioexception.getMessage());
                logger.debug(ioexception);
                mstrFilePointer = tblsSize;
                try
                {
                    masterFile.close();
                }
                catch(IOException ioexception1) { }
            }
        }
        return cacheTableimpl;
    }

}

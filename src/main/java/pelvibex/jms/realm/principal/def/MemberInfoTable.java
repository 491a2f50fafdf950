/*
 * Stores one fixed-size row per principal ID in the MEMBER_TBL cache table: a 4-byte ID, then
 * config.getMaxMemberCount() 4-byte child slots, then as many parent slots. A Hashtable maps each
 * ID to its row number plus one, and reads, updates and deletes find rows through it instead of
 * scanning. Callers run configure, then create (which fixes the row size), then start, which opens
 * or creates the table and rebuilds the map; setLogger must precede use since most paths log.
 * associateUser and removeUserFromGroup keep both sides of a link matched.
 */
package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.def.config.PrincipalManagerConfig;
import pelvibex.jms.util.Converter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class MemberInfoTable implements RealmErrorCodes
{
    /**
     * Static, so every instance shares it and each create call overwrites it; with a max member
     * count of 10 it is 4 + 2*(10*4) = 84 bytes.
     */
    private static int rowSize; //id, then children slots, then parent slots

    private PrincipalManagerConfig config = null;
    private IPelvibexLogger logger;
    private String  tableName = "MEMBER_TBL";
    private ICacheTable table;
    private ICache cache;
    /**
     * Values are row index plus one, so zero never names a valid row; getRow, updateRow and
     * deleteMembersInfo subtract one before touching the table.
     */
    private Hashtable keyToRow = new Hashtable();

    MemberInfoTable() throws PelvibexException
    {

    }

    public void setLogger(IPelvibexLoggerFactory loggerFactory)
            throws PelvibexException {
        this.logger = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Gets the member info record of corresponding memberinfo table
     */
    byte[] getRow(int memberID) throws PelvibexException
    {
        // IDs that are zero or negative are never stored, so they return null instead of raising
        // NO_DATA_FOUND.
        if(memberID<=0 )
            return null;

        final Integer  rowIndex = (Integer)keyToRow.get(new Integer(memberID));
        if(rowIndex==null)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND");

        // Converts the one-based map value back to the table's row index: a stored 1 means row 0.
        int rNum = rowIndex.intValue()-1;
        if(table.isRowDeleted(rNum))
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND");

        byte[] bytes = new byte[table.getDataLength(rNum)];
        table.read(rNum, 0, bytes,0,bytes.length);
        return bytes;
    }

    /**
     * Gets the member info of the principal with specified ID
     * @param memberId - Id of principal
     * @return PrincipalInfo - object containing id,children list and
     *                      parents list of the user with specified ID
     */
    PrincipalInfo getMembers(int memberId) throws PelvibexException
    {
        if(memberId <= 0)
            throw new PelvibexException(MemberInfoTable.class,"INVALID_ARGUMENTS");

        final byte[] data = getRow(memberId);

        if(data==null) return null;
        // Children start at byte 4, right after the ID. Empty slots read as zero and toIdArray
        // drops them, so a row with no children yields null, not an empty array.
        final int[] temp = new int[config.getMaxMemberCount()];
        Converter.bytesToInts(data,4, temp, temp.length);
        final int[] members = toIdArray(temp);

        final int[] temp2 = new int[config.getMaxMemberCount()];
        // Parents start after the ID and every child slot: with a max of 10 that is (1+10)*4 = 44.
        Converter.bytesToInts(data,(1+config.getMaxMemberCount())*4, temp2, temp2.length);
        final int[] parents = toIdArray(temp2);

        final PrincipalInfo memberInfo = new PrincipalInfo(memberId,members,parents);
        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.getMembers.members", new Integer(memberId), memberInfo.toString());
        return memberInfo;
    }

    /**
     * Gets the number of rows present in the table
     */
    long getRowCount() throws PelvibexException
    {
        // Derived from the last row index, so rows deleted before it still count.
        return table.getLastRowIndex()+1;
    }


    void configure(PrincipalManagerConfig config)
    {
        this.config = config;
    }

    void start() throws PelvibexException
    {
        openTable(cache);
    }

    void stop() throws PelvibexException
    {
        // Only the ID map is cleared; the table stays open, and a later start reloads the map from
        // the table.
        if(keyToRow!=null) keyToRow.clear();
    }

    void destroy()
    {
        try {
            keyToRow.clear();
            keyToRow=null;
            table.close();
        } catch (PelvibexException e) {
            logger.debug(MemberInfoTable.class, "debug.MemberInfoTable.destroy.failed", e.getMessage(), e);
            table=null;
        }
    }

    void create(ICache myCache) throws PelvibexException
    {
        this.cache = myCache;
        // Reads the config, so configure must run first; the result sizes rows for both inserts
        // and table creation.
        rowSize = 4+2*(config.getMaxMemberCount()*4) ;
    }
    /**
     * Inserts a row into the principal table
     * returns the row number where it is inserted
     */
    int insertRow(int memberID,byte[] memberInfo) throws PelvibexException
    {
        int rNum;

        if(memberID<=0)
            throw new PelvibexException(MemberInfoTable.class,"INVALID_ARGUMENTS");

        // A null memberInfo leaves every slot zero, which getMembers reads back as no children and
        // no parents.
        if((memberInfo != null) && (memberInfo.length > MemberInfoTable.rowSize))
            throw new PelvibexException(MemberInfoTable.class, "OUT_OF_RANGE_ERROR", "MEMBERS_OUT_OF_RANGE_ERROR");

        final byte[] data = new byte[MemberInfoTable.rowSize];

        Converter.intToBytes(memberID,data,0);
        if(memberInfo!=null)
            System.arraycopy((Object)memberInfo,0, (Object)data,4,memberInfo.length);
        try{
            rNum = (int)table.insert(data, 0, data.length);
        }catch(PelvibexException e){
            Throwable cause = e.getCause();
            // Only an IOException cause reporting no space left becomes a DISK_FULL error; any
            // other failure is rethrown unchanged.
            if((cause instanceof IOException)&&("No space left on device".equalsIgnoreCase(cause.getMessage())))
                throw new PelvibexException(MemberInfoTable.class, "DISK_FULL", "error.MemberInfoTable.insertRow.toBeFilled1", cause);
            else throw e;
        }
        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.insertRow.inserted", new Integer(rNum+1), tableName);
        if(memberInfo!=null){
            for(int i=0;i<memberInfo.length;i++)
                logger.trace(memberInfo[i] + " , ");
        }
        table.sync();
        // The one-based number stored in the map is also what callers receive.
        keyToRow.put(new Integer(memberID),new Integer(rNum+1));
        return rNum+1;
    }

    /**
    * Updates a table row starting at a particular column in it
    * with the specified bytes
    */
    boolean updateRow(int id,int startOffset,byte[] data,int offset, int length)throws PelvibexException
    {
        if(id<=0 || data==null || length <0 || startOffset<0 || offset<0)
            throw new PelvibexException(MemberInfoTable.class,"INVALID_ARGUMENTS");

        final Integer  rowIndex = (Integer)keyToRow.get(new Integer(id));
        if(rowIndex==null)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND");

        if(data.length > MemberInfoTable.rowSize)
            throw new PelvibexException(MemberInfoTable.class, "OUT_OF_RANGE_ERROR", "MEMBERS_OUT_OF_RANGE_ERROR");

        int rNum = rowIndex.intValue()-1;

        String s="";
        for(int i=0;i<data.length;i++) s += data[i]+" , ";
        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.updateRow.infodump", new Long(rowIndex.longValue()), s,new Integer(offset),new Integer(length));

        // Overwrites length bytes starting at startOffset within the row, then calls sync before
        // reporting success.
        table.replace(rNum, startOffset, data,offset,length);
        table.sync();

        return true;
    }

    /**
     * Opens the table, creating it if needed, and loads the
     * member ID to row number mapping
     */
    private void openTable(ICache cache) throws PelvibexException
    {
        // An existing table is reopened; otherwise it is created with rowSize, so create must have
        // run before start.
        if(cache.isTableExisting(tableName))
        {
            table = cache.openTable(tableName, true);
        }else{
            table = cache.createTable(tableName, rowSize,1000, true, false, true);
            table.open(true);
        }

        // An empty table leaves the map empty and skips the scan.
        if(table.getUndeletedRowCount()==0)  return ;

        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.loadingPrimaryKeys.table", tableName);
        for(int i=(int)table.getFirstRowIndex();i<=table.getLastRowIndex();i++)
        {
            if(table.isRowDeleted(i))continue;

            // Only the leading 4 bytes, the member ID, are read to rebuild the map.
            final byte[] data = new byte[4];
            try{
                table.read(i, 0, data,0,data.length);
                final int primaryKey = Converter.bytesToInt(data,0);
                logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.loadingPrimaryKeys.row", new Integer(primaryKey) , new Integer(i));
                keyToRow.put(new Integer(primaryKey),new Integer(i+1));
            }catch(PelvibexException ex){
                // An unreadable row is logged and left out of the map, so later lookups of its ID
                // report NO_DATA_FOUND.
                logger.debug(MemberInfoTable.class, "debug.MemberInfoTable.loadingPrimaryKeys.row.failed" , new Integer(i), ex);
            }
        }
    }

    /**
     * To delete the corresponding member info table row with the specified member ID
     *
     * @param memberId - ID to be deleted from members list
     */
    int deleteMembersInfo(int memberId) throws PelvibexException
    {
        final Integer pId = new Integer(memberId);
        final Integer rowNum = (Integer) keyToRow.get(pId);
        // An unknown ID returns 0, which callers can tell apart from a real one-based row number.
        if(rowNum==null) return 0;
        // Passing the same zero-based index as both ends deletes exactly one row.
        table.deleteRange((long)(rowNum.intValue()-1),(long)(rowNum.intValue()-1));
        table.sync();
        keyToRow.remove(pId);
        return rowNum.intValue();
    }

    /**
     * To associate a principal to a group
     *
     * @param groupID id of the group
     * @param userID id of the principal which will be associated to the group
     * @return true on success false otherwise
     */

    boolean associateUser(int groupID,int userID) throws PelvibexException
    {
        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.groupID", new Integer(groupID));
        logger.trace(MemberInfoTable.class, "trace.MemberInfoTable.userID", new Integer(userID));
        if(groupID<=0 || userID <=0)
            throw new PelvibexException(MemberInfoTable.class,"INVALID_ARGUMENTS");
        final Integer  g = (Integer)keyToRow.get(new Integer(groupID));
        final Integer  u = (Integer)keyToRow.get(new Integer(userID));

        if(g==null || g.intValue()<=0)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND", "GROUP_NOT_EXISTS");
        if(u==null || u.intValue()<=0)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND", "USER_NOT_EXISTS");

        final PrincipalInfo info = getMembers(groupID);
        // hasChild gives a one-based position or 0, so pos<=0 means the user is not yet a child.
        final int pos = info.hasChild(userID);

        /*put this user into the group*/
        if(pos<=0)
        {
            final int[] kids = info.getChildren();
            if((kids!=null) && (kids.length >= config.getMaxMemberCount()))
                throw new PelvibexException(MemberInfoTable.class, "OUT_OF_RANGE_ERROR", "MEMBERS_OUT_OF_RANGE_ERROR");

            final byte[] data = new byte[4];
            Converter.intToBytes(userID,data,0);
            // Writes just after the last used slot: with 2 children k is 3, so the new ID lands at
            // byte 12. This relies on used slots being packed from the front, which
            // removeUserFromGroup keeps by rewriting the whole list.
            final int k=1+((kids!=null)?kids.length:0);
            final boolean r = updateRow(groupID,k*4, data, 0,data.length);
            if(!r) return false;
        }

        /*put this group into the user's parents*/
        final PrincipalInfo info2 = getMembers(userID);
        final int pos2 = info2.hasParent(groupID);
        if(pos2<=0)
        {
            final int[] parents = info2.getParents();
            if((parents!=null) && (parents.length >= config.getMaxMemberCount()))
                throw new PelvibexException(MemberInfoTable.class, "OUT_OF_RANGE_ERROR", "PARENTS_OUT_OF_RANGE_ERROR");

            final byte[] data = new byte[4];
            Converter.intToBytes(groupID,data,0);
            final int k=1+((parents!=null)?parents.length:0);
            // Parent slots begin after all child slots: with a max of 10 and one existing parent,
            // k is 2 and the offset is 8 + 40 = 48.
            final boolean r = updateRow(userID,(k*4)+config.getMaxMemberCount()*4, data, 0,data.length);
            if(!r) return false;
        }

        // Each side is checked on its own, so a link present on only one side gets completed, and
        // a full existing link returns true without writing.
        return true;
    }

    /**
     * To remove user from a group
     *
     * @param groupID id of group from which user has to be removed
     * @param userID id of the principal to be removed
     * @return true on success, false otherwise
     */
    boolean removeUserFromGroup(final int groupID,int userID) throws PelvibexException
    {
        if(groupID <=0 || userID<=0)
            throw new PelvibexException(MemberInfoTable.class,"INVALID_ARGUMENTS");

        final Integer  g = (Integer)keyToRow.get(new Integer(groupID));
        final Integer  u = (Integer)keyToRow.get(new Integer(userID));

        if(g==null || g.intValue()<=0)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND","GROUP_NOT_EXISTS");

        if(u==null || u.intValue()<=0)
            throw new PelvibexException(MemberInfoTable.class,"NO_DATA_FOUND","USER_NOT_EXISTS");

        final PrincipalInfo info = getMembers(userID);
        int pos = info.hasParent(groupID);

        /*remove this group from user's parents */
        if(pos>0)
        {
            // The buffer spans all parent slots and starts zeroed, so writing the shortened list
            // also clears the slot its old last entry used.
            final byte[] data = new byte[config.getMaxMemberCount()*4];
            final int[] parents = info.getParents();
            final int[] parents2 = new int[parents.length-1];
            int k=0;
            for(int i=0;i<parents.length;i++)
            {
                if(parents[i]!=groupID)
                    parents2[k++]=parents[i];
            }
            Converter.intsToBytes(parents2,data,0);
            // Offset 4*(max+1) is the first parent slot, where getMembers reads parents from.
            final boolean r = updateRow(userID,4*( config.getMaxMemberCount()+1), data, 0,data.length);
            if(!r) return false;
        }

        /*remove this user from group's children */
        final PrincipalInfo info2 = getMembers(groupID);
        int pos2 = info2.hasChild(userID);

        if(pos2>0)
        {
            byte[] data = new byte[4*config.getMaxMemberCount()];
            final int[] kids = info2.getChildren();
            final int[] kids2 = new int[kids.length-1];
            int k=0;
            for(int i=0;i<kids.length;i++)
            {
                if(kids[i]!=userID)
                    kids2[k++]=kids[i];
            }
            Converter.intsToBytes(kids2,data,0);
            // Offset 4 is the first child slot, right after the ID; the zeroed buffer clears the
            // freed slot at the end.
            final boolean r = updateRow(groupID,4, data, 0,data.length);
            if(!r) return false;
        }

        return true;
    }

    /**
     * Keeps only positive IDs in their original order and returns null when none remain.
     */
    private int[] toIdArray(int[] ids)
    {
        final Vector v = new Vector();
        for(int i =0; i<ids.length;i++)
        {
            if(ids[i]>0)
            v.addElement(new Integer(ids[i]));
        }

        if(v.size()<=0) return null;

        final int[] temp = new int[v.size()];
        for(int j=0;j<v.size();j++)
            temp[j] = ((Integer)v.elementAt(j)).intValue();

        return temp;
    }
}

/*
 * Walks the same linked list of LongLLMapEntry objects from tail to head, yielding each entry's
 * key boxed as a Long. Like the value walker, it fetches one entry ahead, so hasMoreElements must
 * run before the first nextElement.
 */
package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;

class LongQueueTableKeyEnumerator implements Enumeration 
{
    int		index;
    int     m_iSize;
    LinkedList  table;
    LongLLMapEntry entry;

    LongQueueTableKeyEnumerator(LinkedList table, int iSize)
    {
        this.table = table;
        // An empty list gives -1 here, and the first get then throws, ending the walk.
        this.index = table.size()-1;
        this.m_iSize = iSize;
    }

    public int getLength()
    {
    	// Returns the size passed in at construction; later list changes are not reflected.
    	return m_iSize;
    }

    public boolean hasMoreElements()
    {
        if(entry != null)
          return true;

    	try{
	        entry = (LongLLMapEntry)table.get(index);
        }
        catch(IndexOutOfBoundsException ibe)
        {
            return false;
        }
        
        if(entry != null)
	        return true;
        else
	        return false;
    }

    public Object nextElement()
    {
        if(entry == null)
        	throw new NoSuchElementException("LongLLMapEnumerator");        
  
        if(entry != null)
        {
            LongLLMapEntry oldEntry = entry;
            index--;
            try{
                entry = (LongLLMapEntry)table.get(index);
            }
            catch(IndexOutOfBoundsException ibe)
            {
                entry = null;
            }
            
            // The primitive long key is wrapped so it fits the Object-returning Enumeration
            // contract.
            return new Long(oldEntry._key);

        }
        else
        	throw new NoSuchElementException("LongLLMapEnumerator");        
    }
}

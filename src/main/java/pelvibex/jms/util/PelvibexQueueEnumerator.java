/*
 * Walks a singly linked chain of queue nodes from a given head and returns each node's data. The
 * walk ends at a null next link; the size passed in is only reported by getLength and is never
 * updated.
 */
package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class PelvibexQueueEnumerator implements Enumeration{
    private IPelvibexQueueable current;
    private int size;

    public PelvibexQueueEnumerator(IPelvibexQueueable head,int Size){
        current=head;
        size = Size;
    }

    public int getLength() {
        return size;
    }

    public boolean hasMoreElements() {
            return current != null;
    }
    public Object nextElement(){
        if(current==null)
            throw new NoSuchElementException("No More Elements.");

        IPelvibexQueueable temp = current;
        current = current.getNext();
        return temp.getData();
    }
}

/*
 * Read side of a queue: pop one entry, enumerate the entries, or get the size.
 */
package pelvibex.jms.util;

import java.util.Enumeration;

public interface IPelvibexQueueReader 
{
    Object pop();

    Enumeration elements();

    int getSize();
}

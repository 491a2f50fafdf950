package pelvibex.jms.log2;

import java.util.Iterator;

/**
 * Iterates over the lines of a log.
 */
public interface ILogIterator extends Iterator
{
}

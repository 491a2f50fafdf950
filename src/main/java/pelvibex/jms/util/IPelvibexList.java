/*
 * List contract that PelvibexSplitList implements, with object and node forms of pushBack and
 * remove. Only the node forms declare PelvibexException, which the list throws when node ownership
 * does not match.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

import java.util.Enumeration;

public interface IPelvibexList
{
    Enumeration elements();

    Object popFront();

    void pushBack(Object object);

    Object remove(Object object);

    void pushBack(IPelvibexListNode node) throws PelvibexException;

    Object remove(IPelvibexListNode node) throws PelvibexException;

    void clear();

    boolean isEmpty();

    int getLength();

}

/*
 * Walks an Xerces XSNamedMap by index as a look-ahead visitor. The cursor starts before the first
 * item, next() advances it and returns that item or null past the end, and hasNext() tests the
 * following index against the map's length.
 */
package com.pelvibex.xml.xsd.visitor;

import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.Visitor;

import org.apache.xerces.xs.XSNamedMap;

public class XSNamedMapVisitor implements LookAheadVisitor {
    private XSNamedMap list;
    /**
     * -1 means before the first item, so current() returns null until next() is called.
     */
    int current = -1;

    public XSNamedMapVisitor(XSNamedMap list) {
        this.list = list;
    }

    public Object next() {
        current++;
        return current();
    }

    public Object current() {
        if (current < 0 || current >= list.getLength())
            return null;

        return list.item(current);
    }

    /**
     * Starts a fresh cursor over the same map rather than copying the position, so clone() also
     * restarts from the beginning.
     */
    public Visitor getAnother() {
        return new XSNamedMapVisitor(list);
    }

    public Object clone() {
        return getAnother();
    }

    public boolean hasNext() {
        return (current + 1 >= 0 && current + 1 < list.getLength());
    }

    public int size() {
        return list.getLength();
    }

}

/*
 * An ArrayList that also serves as a Xerces LSInputList. item casts the stored element, so a
 * non-LSInput entry throws ClassCastException and a bad index throws IndexOutOfBoundsException.
 */
package com.pelvibex.xml.dom;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.xerces.xs.LSInputList;
import org.w3c.dom.ls.LSInput;

public class LSInputListImpl extends ArrayList
    implements LSInputList
{
    public LSInputListImpl()
    {
    }

    public LSInputListImpl(int initialSize)
    {
        super(initialSize);
    }

    public LSInputListImpl(Collection c)
    {
        super(c);
    }

    public int getLength()
    {
        return size();
    }

    public LSInput item(int index)
    {
        return (LSInput)get(index);
    }
}

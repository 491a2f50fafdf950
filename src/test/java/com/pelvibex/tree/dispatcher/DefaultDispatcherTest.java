/*
 * Checks that the dispatcher returns the task mapped to the most specific class of an object,
 * whichever order the classes were mapped in. It falls back to the default task when no mapped
 * class applies.
 */
package com.pelvibex.tree.dispatcher;

import static org.junit.Assert.assertEquals;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class DefaultDispatcherTest
{
    @Test
    public void subclassTaskWinsWhicheverIsMappedFirst()
    {
        DefaultDispatcher d = new DefaultDispatcher();
        d.mapObject(AbstractList.class, "list");
        d.mapObject(ArrayList.class, "arrayList");
        assertEquals("arrayList", d.dispatch(new ArrayList()));

        // Mapping the superclass after the subclass must not override it.
        d = new DefaultDispatcher();
        d.mapObject(ArrayList.class, "arrayList");
        d.mapObject(AbstractList.class, "list");
        assertEquals("arrayList", d.dispatch(new ArrayList()));
        // LinkedList extends AbstractList but not ArrayList, so it gets the superclass task.
        assertEquals("list", d.dispatch(new java.util.LinkedList()));
    }

    @Test
    public void unrelatedClassesAreAllKept()
    {
        DefaultDispatcher d = new DefaultDispatcher();
        d.mapObject(String.class, "string");
        d.mapObject(Integer.class, "integer");
        d.mapObject(HashMap.class, "map");
        d.setDefaultTask("default");
        assertEquals("string", d.dispatch("a"));
        assertEquals("integer", d.dispatch(1));
        assertEquals("map", d.dispatch(new HashMap()));
        // Object matches none of the three mapped classes, so the default task is returned.
        assertEquals("default", d.dispatch(new Object()));
    }
}

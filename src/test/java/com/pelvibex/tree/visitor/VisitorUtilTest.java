/*
 * Checks that indexOf gives the zero-based position of an item in a visitor's sequence, here 1 for
 * "b", and -1 when the item is absent.
 */
package com.pelvibex.tree.visitor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class VisitorUtilTest
{
    @Test
    public void indexOfMissingObjectIsMinusOne()
    {
        assertEquals(1, VisitorUtil.indexOf(new CollectionVisitor(Arrays.asList("a", "b")), "b"));
        assertEquals(-1, VisitorUtil.indexOf(new CollectionVisitor(Arrays.asList("a", "b")), "c"));
    }
}

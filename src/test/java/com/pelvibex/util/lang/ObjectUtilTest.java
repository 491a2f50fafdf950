/*
 * Checks that cloning by serialization gives back the identical Class objects, both for a
 * primitive class such as int and for an ordinary class.
 */
package com.pelvibex.util.lang;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ObjectUtilTest
{
    @Test
    public void serializedCloneResolvesPrimitiveClasses() throws Exception
    {
        List copy = (List)ObjectUtil.clone(Collections.singletonList(new Class[] {int.class, String.class}));
        assertEquals(int.class, ((Class[])copy.get(0))[0]);
        assertEquals(String.class, ((Class[])copy.get(0))[1]);
    }
}

/*
 * Copies an object by the first strategy that applies: a public clone method, or a serialization
 * round trip. An Enumeration or Iterator has its gathered elements copied as a collection and gets
 * a new one over the copy. Anything else, null included, raises CloneNotSupportedException.
 */
package com.pelvibex.util.lang;

import com.pelvibex.util.collections.CollectionUtil;
import com.pelvibex.util.io.XObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class ObjectUtil
{
    public static Object clone(Object obj) throws CloneNotSupportedException
    {
        if(obj instanceof Cloneable)
        {
            try
            {
                // getMethod sees only public methods, so a Cloneable class that keeps Object's
                // protected clone lands in the empty catch and falls through to serialization.
                return obj.getClass().getMethod("clone").invoke(obj);
            }
            catch(NoSuchMethodException e)
            {
            }
            catch(Exception e)
            {
                throw (CloneNotSupportedException)new CloneNotSupportedException().initCause(e);
            }
        }

        if(obj instanceof Serializable)
        {
            try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bo);
                oos.writeObject(obj);
                oos.close();
                // Reading back through XObjectInputStream resolves classes via ClassUtil, and the
                // result is a deep copy of the serialized graph.
                ObjectInputStream ois = new XObjectInputStream(new ByteArrayInputStream(bo.toByteArray()));
                Object copy = ois.readObject();
                ois.close();
                return copy;
            }
            catch(Exception e)
            {
                throw (CloneNotSupportedException)new CloneNotSupportedException().initCause(e);
            }
        }

        if(obj instanceof Enumeration)
        {
            return Collections.enumeration((Collection)clone(CollectionUtil.toCollection((Enumeration)obj, null)));
        }

        if(obj instanceof Iterator)
        {
            return ((Collection)clone(CollectionUtil.toCollection((Iterator)obj, null))).iterator();
        }

        throw new CloneNotSupportedException();
    }

}

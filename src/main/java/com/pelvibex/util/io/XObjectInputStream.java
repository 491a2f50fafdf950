/*
 * Deserializes objects, resolving each class descriptor's name through ClassUtil.loadClass instead
 * of the stream's default class lookup.
 */
package com.pelvibex.util.io;

import com.pelvibex.util.lang.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class XObjectInputStream extends ObjectInputStream
{
    public XObjectInputStream(InputStream in) throws IOException
    {
        super(in);
    }

    /**
     * Uses ObjectInputStream's protected constructor meant for subclasses that replace readObject
     * handling; a security manager may refuse it.
     */
    public XObjectInputStream() throws IOException, SecurityException
    {
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        return ClassUtil.loadClass(desc.getName(), null);
    }
}

/*
 * Wraps an object so that equality and hash codes follow reference identity, not the object's own
 * equals, for use as hash keys; two wrappers of null are equal.
 */
package com.pelvibex.util.lang;

public class IdentityObject
{
    private final Object original;

    public IdentityObject(Object original)
    {
        this.original = original;
    }

    public Object getOriginal()
    {
        return original;
    }

    public int hashCode()
    {
        return System.identityHashCode(original);
    }

    public boolean equals(Object o)
    {
        return (o instanceof IdentityObject) && ((IdentityObject)o).original == original;
    }
}

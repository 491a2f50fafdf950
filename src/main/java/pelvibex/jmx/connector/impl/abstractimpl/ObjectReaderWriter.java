/*
 * Converts objects to and from Java serialization byte arrays. writeObject returns a byte[] typed
 * as Object, and readObject expects such a byte[] back. The nested stream subclass records a class
 * loader before each read so that resolveClass can load classes through it.
 */
package pelvibex.jmx.connector.impl.abstractimpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class ObjectReaderWriter
{
    public ObjectReaderWriter()
    {
    }

    /**
     * Returns null for null input; otherwise returns the serialized stream, stream header
     * included, as a byte[].
     */
    public Object writeObject(Object obj) throws java.io.IOException
    {
        if(null == obj) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        oos.writeObject(obj);
        return baos.toByteArray();
    }

    /**
     * obj must be a byte[], or the cast throws ClassCastException; with no loader, classes resolve
     * through ObjectInputStream's default lookup.
     */
    public Object readObject(Object obj) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) obj);
        ObjectInputStreamWithLoader ois = new ObjectInputStreamWithLoader(bais);
        return ois.readObject(null);
    }

    /**
     * Unlike the one-argument form, null input returns null here; classes are loaded through cl
     * when it is not null.
     */
    public Object readObject(Object obj, ClassLoader cl) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        if(obj == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) obj);
        ObjectInputStreamWithLoader ois = new ObjectInputStreamWithLoader(bais);
        return ois.readObject(cl);
    }

    private static class ObjectInputStreamWithLoader extends ObjectInputStream
    {
        private ClassLoader loader;

        public ObjectInputStreamWithLoader(InputStream in)
        throws IOException
        {
            super(in);
        }

        public Object readObject(ClassLoader loader)
        throws IOException, ClassNotFoundException
        {
           // Stored before reading because resolveClass is called during readObject and must see
           // the loader for this call.
           this.loader=loader;
           return readObject();
        }

        protected Class resolveClass(ObjectStreamClass input)
        throws IOException, ClassNotFoundException
        {
            if(loader==null) return super.resolveClass(input);
            // Passing false loads the class without running its static initializers.
            return Class.forName(input.getName(), false, loader);
        }
    }
}

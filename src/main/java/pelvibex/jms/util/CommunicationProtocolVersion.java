package pelvibex.jms.util;

import java.util.HashMap;

public class CommunicationProtocolVersion
{
    private static HashMap versions = new HashMap();
    public static Object get()
    {
         Thread thread = Thread.currentThread();
        return versions.get(thread);
    }

    public static void set(Object version)
    {
        Thread thread = Thread.currentThread();
        versions.put(thread, version);
    }

    public static Object remove(Object thread)
    {
        return versions.remove(thread);
    }
}

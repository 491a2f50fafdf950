/*
 * Holds one version object per thread in a shared map keyed by Thread; get and set use the current
 * thread, remove takes any thread.
 */
package pelvibex.jms.util;

import java.util.HashMap;

public class CommunicationProtocolVersion
{
    private static HashMap versions = new HashMap();
    public static synchronized Object get()
    {
         Thread thread = Thread.currentThread();
        return versions.get(thread);
    }

    public static synchronized void set(Object version)
    {
        Thread thread = Thread.currentThread();
        versions.put(thread, version);
    }

    public static synchronized Object remove(Object thread)
    {
        return versions.remove(thread);
    }
}

/*
 * Keeps a map from JMX ObjectName to the class name of each registered resource and persists it
 * with Java serialization in runtimecomponents.dat, in the directory named by the FMQ_DB_PATH
 * system property. createService reloads the map at startup, each add or remove rewrites the whole
 * file, and destroyService writes it once more.
 */
package com.pelvibex.fw.rtcm;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

public class RuntimeComponentManager extends ComponentMBean implements IRuntimeComponentManager
{
    Map runtimeComponent=new HashMap();

    public Object getResource()
    {
        return this;
    }

    public void createService() throws PelvibexException
    {
        String fmqDBPath=System.getProperty("FMQ_DB_PATH");
        try
        {
            File f=new File(fmqDBPath+File.separator+"runtimecomponents.dat");
            ObjectInputStream ois=
            new ObjectInputStream(new FileInputStream(f));
            // Any exception here, such as an absent or unreadable file, leaves the current map as
            // it was.
            runtimeComponent=(HashMap)ois.readObject();
        }
        catch(Exception e)
        {
            // no stored components; keep the empty map
        }


    }

    public void destroyService() throws PelvibexException
    {
        saveComponents();
    }

    /**
     * Synchronized so that map updates and the file rewrite from two threads do not interleave.
     */
    public synchronized void addComponent(ObjectName objectName,Object resource)
    {
        // Only the resource's class name is kept, so the saved map holds ObjectName keys and
        // String values; a null resource throws NullPointerException.
        runtimeComponent.put(objectName,resource.getClass().getName());
        saveComponents();
    }

    public synchronized void removeComponent(ObjectName objectName)
    {
        runtimeComponent.remove(objectName);
        saveComponents();
    }

    private void saveComponents()
    {
        String fmqDBPath=System.getProperty("FMQ_DB_PATH");
        try
        {
          File f=new File(fmqDBPath+File.separator+"runtimecomponents.dat");
          ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(f));
          try
          {
            oos.writeObject(runtimeComponent);
          }
          finally
          {
            // Closing in finally releases the file even when writeObject fails.
            oos.close();
          }
        }
        catch (IOException e)
        {
          // IO failures surface unchecked, so addComponent and removeComponent throw after the map
          // has already changed.
          throw new RuntimeException(e);
        }
    }
}

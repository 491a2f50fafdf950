/*
 * Sets trace levels held as public static int fields of a trace class chosen at startup, reading
 * and writing those levels through reflection. startup must run first: it loads the class,
 * resolves the trace file path, and applies each key=value line of that properties file through
 * trace(String,int). The per-component levels live only in the static fields, so every method
 * reads or changes state of that class, not of this object. saveTraceConfigurations writes the
 * current levels back to the resolved path using a .new file and an .old backup, and
 * resolveTraceFile uses those same suffixes at the next startup to clean up or recover.
 */
package pelvibex.jms.trc.def;

import pelvibex.jms.cfg.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.trc.ITraceManager;
import pelvibex.jms.trc.TrcErrorCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TraceManagerImpl implements ITraceManager, TrcErrorCodes
{

    private static final String TRACE_CONFIG_FILE_PROPERTY = "TRACE_CONFIG_FILE";
    private static final String DEFAULT_TRACE_FILE_NAME = "trace.cfg";
    private static final String CONFIG_FILES_PATH_PROPERTY = "CONFIG_FILES_PATH";

    /**
     * Class whose public fields are the trace components; it is set by startup, and the other
     * methods read it, so they rely on startup having run.
     */
    private Class traceClass;
    /**
     * Path of the trace properties file, resolved in startup; it is null when an .old file could
     * not be renamed back, and saveTraceConfigurations builds its .new and .old names from it.
     */
    private String traceFilePath = null;

    /**
     * Builds a map from each public field name of the trace class to its current int value. For a
     * static field getInt ignores its object argument, so passing the name there does not change
     * which value is read. Only IllegalAccessException is turned into PelvibexException here.
     */
    public Hashtable getAllTraceComponents() throws PelvibexException
    {
        Hashtable table = new Hashtable();

        Field[] fields = traceClass.getFields();
        for(int i=0;i<fields.length;i++)
        {
            try
            {
                table.put(fields[i].getName(), new Integer(fields[i].getInt(fields[i].getName())));
            }
            catch(IllegalAccessException ex)
            {
                throw  new PelvibexException("Name of the class passed is Invalid.", " Exception while getting traceable components", ex);
            }
        }
        return table;
    }

    /**
     * Returns the current level of one named field; a missing field or any reflection error
     * becomes an INVALID_COMPONENT_ERROR PelvibexException.
     */
    public int getLevelForComponent(String component) throws PelvibexException
    {
        try
        {
            return traceClass.getField(component).getInt(component);
        }
        catch(Exception ex)
        {
            throw new PelvibexException("INVALID_COMPONENT_ERROR", "Invalid component name :: "+component);
        }
    }

    /**
     * Loads the trace class named by TRACE_CLASS, or the default name when unset, then overlays
     * levels from the trace file. When no path is resolved or the file cannot be read, it returns
     * early and the fields keep whatever values the class already holds.
     */
    public void startup(IConfigurationManager configManager) throws PelvibexException
    {
        // load the TRACE class
        String traceClassName = configManager.get("TRACE_CLASS");
        if(traceClassName == null)
            traceClassName = "pelvibex.jms.trc.TRACE";
        try
        {
            traceClass = Class.forName(traceClassName);    
        }
        catch(Throwable ex)
        {
            throw new PelvibexException("CLASS_LOAD_ERROR", "Unable to load \"pelvibex.jms.trc.TRACE\" class");
        }

        // resolve trace file
        traceFilePath = resolveTraceFile(configManager);
        FileInputStream traceFileInputStream = null;

        try
        {
            Properties tableForTrace = null;
            // Get the Tracing details...
            if (traceFilePath!=null)
            {
                try
                {
                    traceFileInputStream = new FileInputStream (traceFilePath);
                    tableForTrace = new Properties();
                    tableForTrace.load(traceFileInputStream);
                }
                catch(IOException ex)
                {
                    // A read failure is treated like a missing file: a notice is printed and
                    // startup continues with the class's own values.
                    tableForTrace = null;
                    System.out.println("System Variable TRACE_FILE Found , But Unable To Load The File");
                    System.out.println("Continuing With Default Trace Levels");
                }
            }

            // No trace file. Keep the default trace levels
            if(tableForTrace==null)
                return;

            Enumeration e = tableForTrace.keys();

            // Iterate over all the components, in the
            // trace file
            while(e.hasMoreElements())
            {
                String key = (String)e.nextElement();

                try
                {
                    // Each value is parsed as an int and clamped by trace, so lev=9 stores 6; a
                    // non-numeric value or a key with no matching field only prints a message, and
                    // the loop moves on to the next key.
                    trace(key, Integer.parseInt((String)tableForTrace.get(key)));
                }
                catch(Exception exp)
                {
                    System.out.println("Unable to Update the Trace Level For :"+key);
                }
            }
        }finally
        {
            // The stream is closed here because the early return and any exception both leave the
            // try block; a close failure is only printed.
            try
            {
                if(traceFileInputStream != null)
                    traceFileInputStream.close();
            }
            catch(Throwable ex)
            {
                System.out.println("Error closing trace file");
            }
        }
    }

    public void shutdown()
    {
    }

    /**
     * Clamps the level into 0..6 before storing it in the named static field, so -2 becomes 0 and
     * 9 becomes 6; an unknown name or any reflection failure is reported as
     * INVALID_COMPONENT_ERROR.
     */
    public void trace(String componentName, int level) throws PelvibexException
    {
		if(level<0)
			level = 0;
		else if(level>6)
			level = 6;

		try
        {
            Field field = traceClass.getField(componentName);
            field.setInt(null, level);
        }
        catch(Exception ex)
        {
            throw new PelvibexException("INVALID_COMPONENT_ERROR", "Invalid component name :: "+componentName);
        }
    }

    /**
     * Applies one clamped level to every public field of the trace class; the first field that
     * cannot be set stops the loop, leaving the earlier fields already changed.
     */
    public void trace(int level) throws PelvibexException
    {
        if(level < 0)
			level = 0;
		else if(level>6)
			level = 6;

        try
        {
            Field[] fields = traceClass.getFields();
            for(int i=0;i<fields.length;i++)
            {
                fields[i].setInt(null, level);
            }
        }
        catch(Exception ex)
        {
            throw new PelvibexException("Name of the class passed is Invalid.", "Illegal TRACE class definition: " +traceClass.getName(), ex);
        }
    }

    /**
     * Writes all current levels without overwriting the trace file in place: levels go to
     * path.new, any stale path.old is deleted, the current file is renamed to path.old, path.new
     * is renamed to path, and then path.old is removed. If the process stops between the two
     * renames, only path.old is left, and resolveTraceFile renames it back at the next startup. A
     * failed rename raises PelvibexException; write errors raise CONFIGURATION_FILE_SAVE_ERROR.
     */
    public void saveTraceConfigurations()throws PelvibexException
    {
        Hashtable allTraceComponents = getAllTraceComponents();

        FileWriter fileWriter     = null;
        PrintWriter printWriter   = null;

        try
        {

            // First , Save with the name traceConfigFile + ".new"
            String fileExtension = ".new";
			
            String tempFileName    = traceFilePath + fileExtension;
            File   tempFile        = new File(tempFileName);
            fileWriter  = new FileWriter(tempFile);
            printWriter  = new PrintWriter(fileWriter);

            // Print the Header
            printWriter.println("# @(#)"+DEFAULT_TRACE_FILE_NAME);
            printWriter.println("# Copyright (c) 2000-2001 by Example Vendor Ltd.,");
            printWriter.println("# Sample Town, 00000.");
            printWriter.println("# All rights reserved. ");
            printWriter.println("#");
            printWriter.println("#");
            printWriter.println("# Trace Level Configuration File");
            printWriter.println("# -----------------------------");
            printWriter.println("# Last Saved :  "+new Date());
            printWriter.println("#");
            printWriter.println("#");

            // Continue...
            printWriter.println("#");
            printWriter.println("#");

            Enumeration allKeys = allTraceComponents.keys();
            while(allKeys.hasMoreElements())
            {
                String key = (String) allKeys.nextElement();
                Integer value = (Integer) allTraceComponents.get(key);

                // Each component is written as a comment line plus a key=value line that startup
                // can read back; the order follows the Hashtable's enumeration.
                printWriter.println("# Trace Level For Component : "+key);
                printWriter.println(key+"="+value);
            }

            // We are done writing
            fileWriter.close();
            printWriter.close();

            File oldFile = new File(traceFilePath+".old");

            try
            {
                if(oldFile.exists())
                    oldFile.delete();
            }
            catch(Exception ex) { /*Just Ignore Here*/ }

            File traceFile         = new File(traceFilePath);
            // When no trace file exists yet there is nothing to back up, so that case counts as a
            // successful rename.
            boolean renamedOldFile = traceFile.exists() ? traceFile.renameTo(oldFile) : true;

            if(renamedOldFile)
            {
                boolean renamedTemp  = tempFile.renameTo(traceFile);
                if(renamedTemp)
                {
                    File oldFileToDelete = new File(traceFilePath+".old");
                    try
                    {
                        if(oldFileToDelete.exists())
                            oldFileToDelete.delete();
                    }
                    catch(Exception ex)
                    {
                        // Just Ignore This
                    }
                }
                else
                    throw new PelvibexException("TRACE_CONFIGURATION_FILE_PARSING_ERROR", " Unable to Save Trace configurations. Error Occured While Saving Configurations ");
            }
            else
                throw new PelvibexException ("TRACE_CONFIGURATION_FILE_PARSING_ERROR", " Unable to Save Trace configurations. Error Occured While Saving Configurations ");

        }
        catch(IOException ex1)
        {
            throw new PelvibexException("CONFIGURATION_FILE_SAVE_ERROR", "Unable to Save the Trace Configurations ...", ex1);
        }
    }


    /**
     * Picks the trace file path: TRACE_CONFIG_FILE when set, else CONFIG_FILES_PATH joined with
     * trace.cfg. If the file exists, leftover .old and .new files from an earlier save are
     * deleted. If it does not, an .old file is renamed back into place, and when that rename fails
     * the method returns null, which makes startup skip the file. Otherwise the path is returned
     * even if no file exists there; startup's read then fails and falls back to the class's
     * values.
     */
    private String resolveTraceFile(IConfigurationManager cm) throws PelvibexException
    {
        String configPath = cm.get(CONFIG_FILES_PATH_PROPERTY);
        String traceFilePath = cm.get(TRACE_CONFIG_FILE_PROPERTY);
        if(traceFilePath == null)
            traceFilePath = configPath + File.separator + DEFAULT_TRACE_FILE_NAME;


        // Check if Already Exist with this name
        File traceFile =  new File(traceFilePath);

        if(traceFile.exists())
        {
            // This Must Be New So Delete Old, And New
            File oldFile = new File(traceFilePath+".old");
            try
            {
                if(oldFile.exists())
                    oldFile.delete();
            }
            catch(Exception excp)
            {
                // Just Ignore Here
            }

            File newFile = new File(traceFilePath+".new");
            try
            {
                if(newFile.exists())
                    newFile.delete();
            }
            catch(Exception excp)
            {
                // Just Ignore Here
            }

            return traceFilePath;
        }
        // trace.cfg File Does not Exists
        // Look for trace.cfg.old File
        String oldFperFileName  = traceFilePath+".old";

        File   oldPerferencesFile = new  File(oldFperFileName);

        // Check if the old Preferences File exists
        if(oldPerferencesFile.exists())
        {
            // Rename it to trace.cfg
           boolean bRenamed = oldPerferencesFile.renameTo(traceFile);
           if(!bRenamed)
           {
               System.out.println("Unable to find trace configuration file  "+traceFile.getName());
               return null;
           }
        }

        File newFile = new File(traceFilePath+".new");
        try
        {
             newFile.delete();
        }
        catch(Exception excp) { /* Ignore Here */ }

        return traceFilePath;
    }

}

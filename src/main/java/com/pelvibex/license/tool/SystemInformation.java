/*
 * Collects the host details a license request needs: local IP addresses and host name, OS name and
 * version, processor count and JVM identity. main prints a banner, then calls the four print
 * methods in turn. Each method prints its lines to standard output and also returns a Hashtable of
 * the same labels and values, so a caller can use the data without parsing the text.
 */
package com.pelvibex.license.tool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class SystemInformation {


    /**
     * Addresses are gathered first, so if the local host cannot be resolved, UnknownHostException
     * ends the run right after the banner.
     */
    public static void main(String args[]) throws UnknownHostException,IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException
    {
        SystemInformation printer = new SystemInformation();
        System.out.println("Printing System Information required for License Generation...");
        System.out.println("Please Copy/Paste the information below in your license");
        System.out.println("information request form.");
        System.out.println("-----------------------------------------------------");
        printer.printInetAddresses();
        printer.printOSDetails();
        printer.printNoOfProcs();
        printer.printJVMVersion();
        System.out.println("-----------------------------------------------------");
        System.out.println("");
        System.out.println("Thanks!");

    }

    // Method for displaying the JVM version number
    public Hashtable printJVMVersion()
    {
        // The table keys are the printed labels without the colon.
        Hashtable table = new Hashtable();

        System.out.println("Java Runtime Name: " + System.getProperty("java.runtime.name"));
        System.out.println("Java Runtime Version: " + System.getProperty("java.vm.version"));
        System.out.println("Java Runtime Vendor: " + System.getProperty("java.vm.vendor"));
        table.put("Java Runtime Name",System.getProperty("java.runtime.name"));
        table.put("Java Runtime Version",System.getProperty("java.vm.version"));
        table.put("Java Runtime Vendor",System.getProperty("java.vm.vendor"));
        return table;
    }


    // Method for displaying the OS name and version
    public Hashtable printOSDetails()
    {
        Hashtable table = new Hashtable();
        System.out.println("OS Name: " + System.getProperty("os.name"));
        System.out.println("OS Version: " + System.getProperty("os.version"));
         table.put("OS Name", System.getProperty("os.name"));
        table.put("OS Version",System.getProperty("os.version"));
        return table;
    }

    // Get the number of processors available to the JVM
    public Hashtable printNoOfProcs() throws SecurityException, NoSuchMethodException,
            InvocationTargetException, IllegalArgumentException, IllegalAccessException
        {

        Hashtable table = new Hashtable();
        Runtime rt = Runtime.getRuntime();
        // availableProcessors is looked up and invoked by reflection. The null arguments mean no
        // parameter types and no call arguments, the boxed Integer result is unboxed, and any
        // reflection failure propagates to the caller.
        Method m = rt.getClass().getMethod("availableProcessors", null);

        int numProcs = ((Integer)m.invoke(rt, null)).intValue();

        System.out.println("No. Of Processors: " + numProcs);
        table.put("No. Of Processors",String.valueOf(numProcs));
        return table;
    }

    // The IP addresses of the local host name
    public Hashtable printInetAddresses() throws UnknownHostException
        {
        Hashtable table = new Hashtable();
        // The local host name is resolved to every address registered for it, which may be more
        // than one.
        String hostname = InetAddress.getLocalHost().getHostName();
        InetAddress[] addresses = InetAddress.getAllByName(hostname);
        System.out.print("IP Address(es): ");
        for(int i = 0; i < addresses.length; ++i)
        {
            // The first address is printed on the label's line and later ones are indented by 16
            // spaces to line up under it. Table keys are numbered from 1, so two addresses give
            // "IP Address 1" and "IP Address 2".
            if(i == 0)
                System.out.println(addresses[i].getHostAddress());
            else
                System.out.println("                " + addresses[i].getHostAddress());
            table.put("IP Address " + (i + 1 ), addresses[i].getHostAddress());
        }
        System.out.println("Host Name: " + hostname);
        table.put("Host Name",hostname);
        return table;

    }


}

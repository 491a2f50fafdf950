/*
 * Boots a JBoss Main with the given arguments and rethrows any startup failure as an Exception
 * with a fixed message, keeping the original as its cause.
 */
package a;

import pelvibex.jms.boot.FmqContainer;

import org.jboss.Main;

public class Launcher extends FmqContainer
{
    protected void boot(String[] args) throws Exception 
    {
        try 
        {
            // Launch the Container
            (new Main()).boot(args);
        }
        catch (Exception e) 
        {
            throw new Exception("Unable to start Container" , e);
        }
    }        
}

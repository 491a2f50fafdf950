/*
 * Starts the FPS container once the user directory named by the ESB_USER_DIR system property is
 * usable. A missing directory is created only when its path is absolute. If the path is relative
 * or cannot be created, main prints error lines to the console and returns without launching.
 * Otherwise it builds a container with product "fps", display name "FPS" and log name "FPS", and
 * hands it the command-line arguments.
 */
package pelvibex.fps.boot;

import pelvibex.container.Container;
import pelvibex.jms.boot.IBootConstants;

import java.io.File;

public class FpsContainer extends Container
{
    public FpsContainer(String product, String displayName, String logFileName)
    {
        super(product, displayName, logFileName);
    }

    public static void main(String[] args) throws Exception
    {
        File file = new File(System.getProperty(IBootConstants.ESB_USER_DIR));
        // Validation happens only for a path that does not exist yet, so an existing relative path
        // or plain file still passes to launch.
        if(! file.exists())
        {
            if(!file.isAbsolute())
            {
                System.out.println("[ERROR] Unable to start FPS");
                System.out.println("[ERROR] The User directory path is not absolute : \"" + file.getPath() + "\"");
                System.out.println("[ERROR] Please check ESB_USER_DIR path set in PELVIBEX_HOME/pelvibex_vars script");
                System.out.println("");
                return;
            }

            // mkdirs builds missing parents too; a false result aborts startup.
            if(!file.mkdirs())
            {
                System.out.println("[ERROR] Unable to start FPS");
                System.out.println("[ERROR] Could not create User directory : \"" + file.getPath() + "\"");
                System.out.println("[ERROR] Please check ESB_USER_DIR path set in PELVIBEX_HOME/pelvibex_vars script");
                System.out.println("");
                return;
            }
        }
        FpsContainer fpsContainer = new FpsContainer("fps", "FPS", "FPS");
        fpsContainer.launch(args);
    }
}

/*
 * Launches the container with product "fmq", display name "PelvibexMQ" and log name "MQ", passing
 * the arguments unchanged and checking no user directory first.
 */
package pelvibex.jms.boot;

import pelvibex.container.Container;

public class FmqContainer extends Container
{
    public FmqContainer()
    {
    }

    public FmqContainer(String product, String displayName, String logFileName)
    {
        super(product, displayName, logFileName);
    }

    public static void main(String[] args) throws Exception
    {
        FmqContainer fmqContainer = new FmqContainer("fmq", "PelvibexMQ", "MQ");
        fmqContainer.launch(args);
    }
}

package pelvibex.esb.util;

public interface InMemoryLaunchable {

    /**
     * Starts up the service in the server jvm.
     * @param args User defined arguments
     */
    void startup(String[] args);

    /**
     * Counterpart of startup, called to stop the service.
     */
    void shutdown(Object launcherContext);

}

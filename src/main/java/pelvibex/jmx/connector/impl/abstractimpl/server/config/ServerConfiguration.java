/*
 * Holds a buffer size as a plain settable integer, which is 0 until it is set.
 */
package pelvibex.jmx.connector.impl.abstractimpl.server.config;

public class ServerConfiguration {
    private int bufferSize;


    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


}

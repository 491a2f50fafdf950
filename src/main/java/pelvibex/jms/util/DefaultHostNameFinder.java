/*
 * Finds a host name or address for this machine that is not a loopback form, trying the local
 * address, then the local host name, then each name resolved for "localhost", and falling back to
 * "localhost" itself. The first result is cached and returned by every later call.
 */
package pelvibex.jms.util;

import java.net.InetAddress;

public class DefaultHostNameFinder {
    private static String cachedHostName = null;

    public static String getDefaultHostName() {
        if (cachedHostName != null)
            return cachedHostName;

        String defaultHostName = null;
        try {
            defaultHostName = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            // Ignore
        }

        try {
            if (defaultHostName == null || defaultHostName.indexOf("127.0.0.1") >= 0 ||
                    defaultHostName.indexOf("localhost") >= 0) {
                defaultHostName = InetAddress.getLocalHost().getHostName();
            }
        } catch (Exception e) {
            // Ignore
        }

        if (defaultHostName == null || defaultHostName.indexOf("127.0.0.1") >= 0 ||
                defaultHostName.indexOf("localhost") >= 0) {
            InetAddress addressArray[] = null;
            try {
                addressArray = InetAddress.getAllByName("localhost");
            } catch (Exception e) {
                // Ignore
            }
            for (int i = 0; addressArray != null && i < addressArray.length; i++) {
                String addr = addressArray[i].getHostName();
                if (addr.indexOf("127.0.0.1") < 0 && addr.indexOf("localhost") < 0) {
                    defaultHostName = addr;
                    break;
                }
            }
        }

        if (defaultHostName == null)
            defaultHostName = "localhost";

        cachedHostName = defaultHostName;
        return cachedHostName;
    }

    public static String getBackupAddress(String masterRouterProviderURL) {
        String hostName = null;
        int indexOfCol = masterRouterProviderURL.lastIndexOf(":");
        int indexOfSlash = masterRouterProviderURL.lastIndexOf("/");
        try {
            String ipAddress = masterRouterProviderURL.substring(indexOfSlash + 1, indexOfCol);
            return InetAddress.getByName(ipAddress).getHostName();
        } catch (Exception e) {
            return masterRouterProviderURL;
        }
    }

}

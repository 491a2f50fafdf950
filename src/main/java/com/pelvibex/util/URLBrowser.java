package com.pelvibex.util;

import java.io.IOException;
import java.net.URL;

/**
 * Launches (displays) a browser with a specified URL. The general
 * approach is OS-dependent, since the way of launching external
 * applications is OS-dependent.
 */
public final class URLBrowser {
    /**
     * Launch the default browser to display a specified document
     * @param location The URL of the document to be displayed
     */

    public static Process displayURL(URL location) throws IOException, InterruptedException {
        String os = System.getProperty("os.name");
        boolean Windows = os!=null && os.startsWith("Windows");
        String loc = location.toString();
        if (Windows && loc.startsWith("file:/") && !loc.startsWith("file://")) {
            // on Windows, turn file:/ URLs into file:// URLs
            loc = "file://" + loc.substring("file:/".length());
        }
        return displayURL(loc);
    }

    /**
     * Launch the default browser to display a specified document
     * @param location A string giving the URL of the document to be displayed
     */

    public static Process displayURL(String location) throws IOException, InterruptedException {
        // Direct the browser to show the result
        // This code is dependent on the operating system

        if (location.endsWith(".html")) {
            // percent-encode the 'm' of the .html extension
            location = location.substring(0, location.length() - ".html".length()) + ".ht%6Dl";
        }
        String os = System.getProperty("os.name");
        boolean Windows = os!=null && os.startsWith("Windows");
        if (Windows) {
            // The location is joined into one command string that exec splits on whitespace, so a
            // location containing spaces arrives as several arguments.
            return Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + location);
        } else {
            // try firefox, then mozilla, then konqueror
            try {
                // Only a failure to start the program falls through to the next browser; a browser
                // that starts and then fails is still returned.
                return Runtime.getRuntime().exec("firefox " + location);
            }
            catch (Exception err) {
                err.printStackTrace();
                try {
                    return Runtime.getRuntime().exec("mozilla " + location);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // This last attempt is not caught, so its IOException reaches the caller.
                    return Runtime.getRuntime().exec("konqueror " + location);
                }

            }
        }

    }
    
    public static void main(String[] args) throws IOException, InterruptedException {
        displayURL("http://www.saxonica.com/documentation/functions/intro/fn_string-join.html");
    }

}

// --- EOF URLBrowser.java ---

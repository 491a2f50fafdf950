/*
 * Offers a default folder, the desktop if it exists or else the home folder, and builds relative
 * paths by comparing canonical path segments.
 */
package com.pelvibex.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
    /**
     * The user's desktop folder, else the user's home folder.
     */
    public static final File DESKTOP_DIR;

    static
    {
        File home = new File(System.getProperty("user.home"));
        File desktop = new File(home, "Desktop");
        DESKTOP_DIR = desktop.isDirectory() ? desktop : home;
    }

    /**
     * @return the path of <code>file</code> relative to the folder <code>base</code>,
     *         or its absolute path if they have no common root
     */
    public static String getRelativePath(File base, File file) throws IOException
    {
        String[] from = split(base.getCanonicalPath());
        String[] to = split(file.getCanonicalPath());
        int common = 0;
        // Counts the leading equal segments, e.g. base /a/b/c and file /a/b/d/e split into "", a,
        // b, c and "", a, b, d, e, which share 3, giving ../d/e.
        while(common < from.length && common < to.length && from[common].equals(to[common]))
        {
            common++;
        }
        // Paths sharing no segment, such as ones on different Windows drives, come back absolute.
        if(common == 0)
        {
            return file.getCanonicalPath();
        }
        StringBuffer buf = new StringBuffer();
        for(int i = common; i < from.length; i++)
        {
            buf.append("..").append(File.separatorChar);
        }
        for(int i = common; i < to.length; i++)
        {
            buf.append(to[i]);
            if(i < to.length - 1)
            {
                buf.append(File.separatorChar);
            }
        }
        return buf.toString();
    }

    private static String[] split(String path)
    {
        // A trailing separator, as on a root path, is cut so it leaves no empty last segment.
        if(path.endsWith(File.separator))
        {
            path = path.substring(0, path.length() - 1);
        }
        // A backslash must be escaped for the regex; limit -1 keeps the empty leading segment of
        // Unix paths so they line up.
        return path.split(File.separatorChar == '\\' ? "\\\\" : File.separator, -1);
    }
}

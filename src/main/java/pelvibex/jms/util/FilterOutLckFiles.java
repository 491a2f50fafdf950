/*
 * Rejects any file name ending in ".lck" (case-sensitive) and accepts all others.
 */
package pelvibex.jms.util;

import java.io.File;
import java.io.FilenameFilter;

public class FilterOutLckFiles implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        if(name.endsWith(".lck")) return false;
        return true;
    }
}

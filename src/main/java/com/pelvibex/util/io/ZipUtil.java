/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory. zipDir walks
 * the tree recursively and names each entry by its path relative to root. It copies file contents
 * with StreamPumper into the shared ZipOutputStream. unzip reverses this and refuses any entry
 * whose resolved path falls outside the destination.
 */
package com.pelvibex.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    public static void zipDir(File root, File directory, File zip) throws IOException
    {
        ZipOutputStream out = null;

        try
        {
            out = new ZipOutputStream(new FileOutputStream(zip));
            // Closing in the finally block writes the archive's central directory even when the
            // walk fails.
            zipDir(root, directory, out);
        }
        finally
        {
            if(out != null)
            {
                out.close();
            }
        }
    }

    public static void zipDir(File root, File directory, ZipOutputStream out) throws IOException
    {
        String[] list = directory.list();

        // An empty or unlistable directory becomes an entry whose name ends in '/', so it survives
        // unzipping; the root itself gets no entry.
        if(list == null || list.length == 0)
        {
            if(!root.equals(directory))
            {
                out.putNextEntry(new ZipEntry(FileUtil.getRelativePath(root, directory) + '/'));
                out.closeEntry();
            }

            return;
        }

        for(int i = 0; i < list.length; i++)
        {
            File file = new File(directory, list[i]);
            if(file.isDirectory())
            {
                zipDir(root, file, out);
            }
            else
            {
                out.putNextEntry(new ZipEntry(FileUtil.getRelativePath(root, file)));
                // The pump closes the file's input but not out, which must stay open for later
                // entries.
                new StreamPumper(new FileInputStream(file), out).execute();
                out.closeEntry();
            }
        }
    }

    public static void unzip(File zip, File destDir) throws IOException
    {
        ZipFile zipFile = null;

        try
        {
            zipFile = new ZipFile(zip);

            Enumeration e = zipFile.entries();
            while(e.hasMoreElements())
            {
                ZipEntry en = (ZipEntry)e.nextElement();
                File file = new File(destDir, en.getName());
                if(!isInside(destDir, file))
                {
                    throw new IOException("Entry is outside of the target directory: " + en.getName());
                }

                if(en.getName().endsWith("/"))
                {
                    file.mkdirs();
                }
                else
                {
                    // closeWhenExhausted is true here, so each FileOutputStream is closed after
                    // its entry is copied.
                    file.getParentFile().mkdirs();
                    new StreamPumper(zipFile.getInputStream(en), new FileOutputStream(file), true).execute();
                }
            }
        }
        finally
        {
            if(zipFile != null)
            {
                zipFile.close();
            }
        }
    }

    private static boolean isInside(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths resolve '..', so ../x under /tmp/out becomes /tmp/x and is refused. The
        // added separator stops a sibling passing: /tmp/outside/x fails while /tmp/out/x passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}

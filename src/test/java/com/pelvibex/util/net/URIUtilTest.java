/*
 * Tests two file helpers inside a temporary folder: building a relative URI between files in
 * sibling directories, and zipping a directory and then unzipping it.
 */
package com.pelvibex.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvibex.util.io.ZipUtil;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class URIUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void relativeUriAcrossSiblingDirectories() throws Exception
    {
        URI base = new File(tmp.getRoot(), "a/b/base.xsd").toURI();
        URI target = new File(tmp.getRoot(), "a/c/d.xsd").toURI();
        // base lies in a/b and target in a/c, so going up one level and then into c gives
        // ../c/d.xsd. Resolving that against base must give target back.
        URI rel = URIUtil.findRelativeURI(base, target);
        assertEquals("../c/d.xsd", rel.toString());
        assertEquals(target, base.resolve(rel));
    }

    @Test
    public void zipRoundTripKeepsSiblingDirectories() throws Exception
    {
        File src = tmp.newFolder("src");
        // a/empty holds no files, so the round trip must keep it as a directory on its own, next
        // to b with its file.
        new File(src, "a/empty").mkdirs();
        new File(src, "b").mkdirs();
        Files.write(new File(src, "b/f.txt").toPath(), "text".getBytes());
        File zip = new File(tmp.getRoot(), "x.zip");
        ZipUtil.zipDir(src, src, zip);

        File dest = tmp.newFolder("dest");
        ZipUtil.unzip(zip, dest);
        assertArrayEquals("text".getBytes(), Files.readAllBytes(new File(dest, "b/f.txt").toPath()));
        assertEquals(true, new File(dest, "a/empty").isDirectory());
    }
}

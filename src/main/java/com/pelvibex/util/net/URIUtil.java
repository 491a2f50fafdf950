package com.pelvibex.util.net;

import com.pelvibex.util.StringUtil;
import com.pelvibex.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 *
 * Utility class to do URI related stuff
 */
public class URIUtil {

    /**
     * finds relative URI from given base URI to resource which is given by the resolved relativeURI
     * @param base our base URI whose parent is physically base
     * @param relativeURI the target relative uri
     * @return relative URI
     */
    public static URI findRelativeURI(final URI base, final URI relativeURI) throws URISyntaxException, IOException {
        // For two file URIs the path is computed on the file system, relative to the parent
        // directory of base. A URI with no scheme throws NullPointerException here.
        if(base.getScheme().equals("file") && relativeURI.getScheme().equals("file")) {
            String relPath = FileUtil.getRelativePath(new File(base).getParentFile(), new File(relativeURI));
            // If FileUtil returns an absolute path, the target is returned as a plain file URI.
            if(new File(relPath).isAbsolute())
                return new File(relPath).toURI();
            String smpRelPath = StringUtil.replaceString(relPath, "\\", "/");
            // Building a file URI percent-escapes the path, and stripping "file:/" leaves the
            // escaped relative form. For example, "../a b.xsd" becomes "../a%20b.xsd".
            String urrPath = new URI("file", null, "/" + smpRelPath, null ).toString();
            return new URI(urrPath.substring("file:/".length()));
        }
        else {
            String basePath = base.toString();
            if(!basePath.equals("/")) {
                int pos = basePath.lastIndexOf("/");
                if(pos!=-1)
                    basePath = basePath.substring(0, pos);
            }
            return new URI(basePath).relativize(relativeURI);
        }

    }
}

package com.pelvibex.persistentstate.dom;

import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.file.PSFactory;
import com.pelvibex.persistentstate.timer.TimerType;

import java.io.File;

/**
 * @see PSFactory
 */
public class PSDocFactory extends PSFactory {

    private String docType;

    /**
     * Creates documents of type PSDoc stored in dir.
     */
    public PSDocFactory(TimerType idleTimerType, TimerType dosTimerType, File dir) {
        super(idleTimerType, dosTimerType, dir);
    }

    /**
     * The key for PSDoc will be docType-docName so this key will be set docType to and then getCached.
     */
    public final synchronized Cached getCached(String keyTmp) {

        // The text before the first "-" is the doc type: "report-main" gives "report". A key
        // without "-" is rejected.
        int index = keyTmp.indexOf("-");
        if (index == -1)
            throw new IllegalArgumentException("required format is docType-docName, not " + keyTmp);
        // Kept in a field for initCached to read during super.getCached; synchronization keeps it
        // tied to this call.
        docType = keyTmp.substring(0, index);
        return super.getCached(keyTmp);
    }

    /**
     * Creates a PSDoc.
     * @param key
     * @return
     */
    protected Cached instantiateCached(String key) {
        return new PSDoc();
    }

    /**
     * Sets docType after calling super.initCached.
     */
    protected final void initCached(Cached cached, String key) {
        // super.initCached must run first, because it sets the cache factory that setDocType casts
        // to PSDocFactory.
        super.initCached(cached, key);
        ((PSDoc)cached).setDocType(docType);
    }

    /**
     * Returns an element factory for the document, creating its directory if needed.
     */
    public final PSElementFactory getElementFactory(PSDoc psDoc, String docType) {
        // One element directory per document, named after its PS name, under this factory's
        // directory.
        File elementDir = new File(dir, psDoc.getPSName());
        if (!elementDir.exists()) {
            elementDir.mkdir();
        }
        return createElementFactory(elementDir, docType);
    }

    public PSElementFactory createElementFactory(File elementDir, String docType) {
        return new PSElementFactory(idleTimerType, dosTimerType, elementDir);
    }
}

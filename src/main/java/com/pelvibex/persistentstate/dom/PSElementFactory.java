/*
 * Caches PSElement nodes by uuid and creates new ones with random ids. getCached splits a key of
 * the form "file~uuid name" or "uuid name" into instance fields, and instantiateCached and
 * initCached read those fields inside the same synchronized call. The element is then bound to the
 * PSFile named by the file part, fetched from an inner PSFactory over the same directory.
 */
package com.pelvibex.persistentstate.dom;

import com.pelvibex.persistentstate.cache.CacheFactory;
import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.file.PSFactory;
import com.pelvibex.persistentstate.file.PSFile;
import com.pelvibex.persistentstate.timer.TimerType;

import java.io.File;
import java.security.SecureRandom;

/**
 * @see PSFactory
 */
public class PSElementFactory extends CacheFactory {
    // Source of the random element ids.
    private static final SecureRandom secureRandom = new SecureRandom();

    private PSFactory psFactory;

    public PSElementFactory(TimerType idleTimerType, TimerType dosTimerType, File dir) {
        super(idleTimerType);
        psFactory = new PSFactory(idleTimerType, dosTimerType, dir);
    }

    public final File getDir() {
        return psFactory.getDir();
    }

    private String elementName;
    private String elementUuid;
    private String psName;

    synchronized public final Cached getCached(String key) {
        int fromIndex = 0;
        int tildeIndex = key.indexOf("~", fromIndex);
        int nameIndex = tildeIndex;
        // Example: "f~ab item" gives uuid "ab", file "f" and name "item". With no tilde, nameIndex
        // is -1, so the uuid starts at 0 and also names the file. A key without a space throws
        // StringIndexOutOfBoundsException.
        int spaceIndex = key.indexOf(" ", nameIndex + 1);
        elementUuid = key.substring(nameIndex + 1, spaceIndex);
        if (nameIndex == -1) {
            psName = elementUuid;
        } else {
            psName = key.substring(0, tildeIndex);
        }
        elementName = key.substring(spaceIndex + 1);
        // Elements are cached by uuid alone; the file and name parts are used only when a new
        // element is initialised.
        return super.getCached(elementUuid);
    }

    /**
     * One might wonder why elementName and elementUuid adhere to instance instead of method variables.
     * It is so that subclasses can know the elementName while configuring themselves.
     * @param key
     * @return
     */
    final protected Cached instantiateCached(String key) {
        return instantiatePSElement(elementName);
    }

    protected PSElement instantiatePSElement(String elementName) {
        return new PSElement();
    }

    protected void initCached(Cached cached, String key) {
        super.initCached(cached, key);
        PSElement psElement = (PSElement)cached;
        psElement.setElementUuid(elementUuid);
        psElement.setPSFile((PSFile)psFactory.getCached(psName));
        psElement.setElementName(elementName);
    }

    private static String hex16random(){
        String x;
        // Left-pads the hex form of a random long to 16 digits; two of them make a 32-digit id.
        for (x = Long.toHexString(secureRandom.nextLong()); x.length() < 16;) x = '0' + x;
        return x;
    }

    public final PSElement newPSElement(String elementName, PSElement parent) {
        String elementHexId = hex16random() + hex16random();
        String elementHexId2;
        if (parent != null
                && parent.isRepositoryForChildElements()) {
            elementHexId2 = parent.getPSFile().getPSName() + "~" + elementHexId + " " + elementName;
        } else {
            elementHexId2 = elementHexId + " " + elementName;
        }
        // Goes through getCached so that a new element is cached and initialised the same way as a
        // loaded one.
        PSElement psElement = (PSElement)getCached(elementHexId2);
        if (parent != null) {
            psElement.setParent(parent);
        }
        return psElement;
    }

}

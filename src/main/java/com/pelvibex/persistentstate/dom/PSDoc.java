/*
 * A persistent file that roots a tree of PSElement nodes. setDocType records the type and gets a
 * per-document element factory from the owning PSDocFactory, so it must run before getRoot,
 * createRootElement or delete, which all use that factory.
 */
package com.pelvibex.persistentstate.dom;

import com.pelvibex.persistentstate.file.PSFile;
import com.pelvibex.runtimeexception.UnexpectedException;

/**
 * A PSFile aware of its root PSElement and thus a Document.
 *
 * The "root id" and "doc type" keys are set by createRootElement
 * and setDocType.
 */
public final class PSDoc extends PSFile {

    private PSElementFactory elementFactory;

    public void setDocType(String docTypeName) {
        setProperty("doc type", docTypeName);
        PSDocFactory psDocFactory = (PSDocFactory)this.getCacheFactory();
        elementFactory = psDocFactory.getElementFactory(this, docTypeName);
    }

    public String getDocType() {
        return getProperty("doc type");
    }

    public PSElement getRoot() {
        String rootId = getProperty("root id");
        if (rootId.equals("")) {
            return null;
        }
        return (PSElement)elementFactory.getCached(rootId);
    }

    public PSElement createRootElement(String elementName) {
        // A document may have only one root, and an empty "root id" means none exists yet.
        if (!getProperty("root id").equals("")) {
            throw new UnsupportedOperationException("Root element already exists");
        }
        PSElement root = elementFactory.newPSElement(elementName, null);
        setProperty("root id", root.getPSElementId());
        return root;
    }

    public synchronized void delete() {
        // Deletes the element tree first, then the element directory, then this file; if the
        // directory cannot be removed, the method throws and the file is kept.
        PSElement root = getRoot();
        if (root != null) {
            root.delete();
        }
        if (!elementFactory.getDir().delete()) {
            throw new UnexpectedException("Unable to delete " + elementFactory.getDir().getAbsolutePath());
        }
        super.delete();
    }
}

/*
 * One node of a persisted element tree, storing its name, parent, attributes, children and text as
 * string properties of a PSFile. An element either owns its file (its uuid equals the file's name)
 * or shares a file; a sharing element prefixes each of its keys with its uuid, so several elements
 * can live in one file. Children are kept as a comma-separated string of short ids and are loaded
 * through the PSElementFactory that cached this element. delete walks that list recursively.
 */
package com.pelvibex.persistentstate.dom;

import base64.Base64;

import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.file.PSFile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One node of a PSDoc tree.
 *
 * The key of an element is either psName~elementUuid elementName or, when the element
 * owns its repository, elementUuid elementName.
 *
 * In a shared repository, all properties of an element begin with "elementUuid:".
 **/
public class PSElement extends Cached {

    /**
     * When true, children created under this element store their properties in this element's
     * file, and their keys carry that file's name.
     */
    private boolean repositoryForChildElements = false;
    private String elementUuid;
    private PSFile psFile;

    public void setRepositoryForChildElements(boolean b) {
        repositoryForChildElements = b;
    }

    public boolean isRepositoryForChildElements() {
        return repositoryForChildElements;
    }

    public void setElementUuid(String elementUuid) {
        this.elementUuid = elementUuid;
    }

    @SuppressWarnings("WeakerAccess")
    public String getElementUuid() {
        return elementUuid;
    }

    public final void setPSFile(PSFile psFile) {
        this.psFile = psFile;
    }

    public final PSFile getPSFile()
    {
        return psFile;
    }

    /**
     * Requires setElementUuid and setPSFile to have run first. Returns true when the file is named
     * by this element's uuid, as happens for a key with no tilde.
     */
    protected boolean isRepositoryOwner() {
        return elementUuid.equals(psFile.getPSName());
    }

    /**
     * An owner that also hosts its children shares its file, so it needs the prefix too. Example:
     * an owner with uuid u and the flag set stores "u:element name".
     */
    protected boolean isSharedRepository() {
        return repositoryForChildElements || !this.isRepositoryOwner();
    }

    protected String propertyPrefix() {
        if (isSharedRepository()) {
            return elementUuid + ":";
        }
        return "";
    }

    //  element name  ///////////////////////////////////////////////////

    public final void setElementName(String elementName) {
        psFile.setProperty(propertyPrefix() + "element name", elementName);
    }

    public final String getElementName() {
        return psFile.getProperty(propertyPrefix() + "element name");
    }

    //  element parent  ////////////////////////////////////////////////////////////

    final void setParent(PSElement parent) {
        // The parent can be set only once; an empty stored value counts as not yet set.
        if (!psFile.getProperty(propertyPrefix() + "parent id").equals("")) {
            throw new UnsupportedOperationException("parent already set");
        }
        String parentId = parent.getPSElementId();
        psFile.setProperty(propertyPrefix() + "parent id", parentId);
    }

    final public PSElement getParent() {
        String parentId = psFile.getProperty(propertyPrefix() + "parent id");
        if (parentId.equals("")) {
            return null;
        }
        // The stored parent id is a full key, so the factory can split it again into file, uuid
        // and name.
        return (PSElement)((PSElementFactory)this.getCacheFactory()).getCached(parentId);
    }

    //  element id creation  //////////////////////////////////////////////

    /**
     * Key of this element.
     *
     * @return If the repository name is the same as this element's uuid, the uuid
     *         followed by a space and the element name.  Otherwise the repository name
     *         and "~" are prepended.
     */
    final public String getPSElementId() {
        // Example: uuid ab in file ab named item gives "ab item"; the same element in file cd
        // gives "cd~ab item".
        String elementId;
        String psId = psFile.getPSName();
        if (elementUuid.equals(psId)) {
            elementId = elementUuid + " " + getElementName();
        } else {
            elementId = psId + "~" + elementUuid + " " + getElementName();
        }
        return elementId;
    }

    /**
     * @param key
     * @return
     */
    final public String getChildElementId(String key) {
        // Turns a short id from the children list into a full key. When this element hosts its
        // children, its file name and a tilde are put in front, giving "f~ab item".
        if (isRepositoryForChildElements()) {
            return psFile.getPSName() + "~" + key;
        }
        return key;
    }

    /**
     * Used as the key for element children.
     *
     * @return the element uuid followed by a space and the element name.
     */
    final public String getShortId() {
        return elementUuid + " " + getElementName();
    }

    //  attributes  /////////////////////////////////////////////////////

    final public String setAttribute(String name, String attributeValue) {
        // Names with a space would be hidden, because attributeNames treats any property name
        // containing a space as internal, such as "element name".
        if (name.indexOf(" ") != -1) {
            throw new IllegalArgumentException("attribute names may not contain spaces");
        }
        // An empty value is stored as "&" because an empty property reads as absent; for that
        // reason real values may not contain "&".
        if (attributeValue.equals("")) {
            attributeValue = "&";
        } else if (attributeValue.indexOf("&") != -1) {
            throw new IllegalArgumentException("attribute values may not contain &");
        }
        // The previous value is decoded the same way as in getAttribute: "" becomes null and "&"
        // becomes the empty string.
        String oldValue = psFile.setProperty(propertyPrefix() + name, attributeValue);
        if (oldValue.equals("")) {
            return null;
        }
        if (oldValue.equals("&")) {
            return "";
        }
        return oldValue;
    }

    final public String getAttribute(String name) {
        String attributeValue = psFile.getProperty(propertyPrefix() + name);
        if (attributeValue.equals("")) {
            return null;
        }
        if (attributeValue.equals("&")) {
            return "";
        }
        return attributeValue;
    }

    final public String removeAttribute(String name) {
        // Writing "" clears the attribute; the old value is decoded as in setAttribute.
        String oldAttf = psFile.setProperty(propertyPrefix() + name, "");
        if (oldAttf.equals("")) {
            return null;
        }
        if (oldAttf.equals("&")) {
            return "";
        }
        return oldAttf;
    }

    final public List attributeNames() {
        List attributeNames = new LinkedList();
        Iterator propertyNames = psFile.propertyNames().iterator();
        String prefix = propertyPrefix();
        while (propertyNames.hasNext()) {
            String propertyName = (String)propertyNames.next();
            // Attributes are the names that start with this element's prefix and contain no space;
            // empty values count as removed and are skipped.
            if (propertyName.startsWith(prefix)
                    && propertyName.indexOf(" ") <= -1) {
                String attributeValue = psFile.getProperty(propertyName);
                if (attributeValue.length() != 0) {
                    attributeNames.add(propertyName.substring(prefix.length()));
                }
            }
        }
        return attributeNames;
    }

    //element children  ///////////////////////////////////////////////

    /**
     * Creates a new child PSElement and records its short id in this element's children list.
     */
    final public PSElement addChildElement(String elementName) {
        PSElement psElement = ((PSElementFactory)this.getCacheFactory()).newPSElement(elementName, this);
        // The short id is appended after a comma, so "a x" becomes "a x,b y". newPSElement has
        // already created the child and set this element as its parent.
        String childElements = psFile.getProperty(propertyPrefix() + "element children");
        if (childElements.equals("")) {
            psFile.setProperty(propertyPrefix() + "element children", psElement.getShortId());
        } else {
            psFile.setProperty(propertyPrefix() + "element children", childElements + "," + psElement.getShortId());
        }
        return psElement;
    }

    /**
     * All children elements are in child order.
     *
     * @return a list of elements in child order
     */
    final public List getChildElements() {
        List childElements = new LinkedList();
        String childElementsStr = psFile.getProperty(propertyPrefix() + "element children");
        // Each pass takes the text up to the next comma, and the loop's i++ steps past that comma.
        // For "a x,b y" this yields "a x" and then "b y"; an empty list yields nothing.
        for (int i = 0; i < childElementsStr.length(); i++) {
            int start = i;
            i = childElementsStr.indexOf(",", start);
            String childId;
            if (i == -1) {
                childId = childElementsStr.substring(start);
                i = childElementsStr.length();
            } else {
                childId = childElementsStr.substring(start, i);
            }
            childElements.add((PSElement)((PSElementFactory)this.getCacheFactory()).getCached(this.getChildElementId(childId)));
        }
        return childElements;
    }

    final public boolean deleteChildElement(PSElement childDoc) {
        if (!PSElement.class.isInstance(childDoc)) {
            return false;
        }
        PSElement childElement = childDoc;
        String childId = childElement.getShortId();
        String childElementsStr = psFile.getProperty(propertyPrefix() + "element children");
        // Starting at i = -1 makes the first id begin at 0. Example: removing "b y" from "a x,b
        // y,c z" joins "a x," and "c z". Removing the last id also drops the comma before it.
        for (int i = -1; i < childElementsStr.length(); ) {
            int start = i + 1;
            i = childElementsStr.indexOf(",", start);
            String childId2;
            if (i == -1) {
                childId2 = childElementsStr.substring(start);
                i = childElementsStr.length();
            } else {
                childId2 = childElementsStr.substring(start, i);
            }
            if (childId.equals(childId2)) {
                String newChildElementsStr;
                if (i == childElementsStr.length()) {
                    if (start == 0) {
                        newChildElementsStr = "";
                    } else {
                        newChildElementsStr = childElementsStr.substring(0, start - 1);
                    }
                } else {
                    newChildElementsStr = childElementsStr.substring(0, start) + childElementsStr.substring(i + 1);
                }
                psFile.setProperty(propertyPrefix() + "element children", newChildElementsStr);
                // The child's subtree, and the child's file if it owns one, are removed after its
                // id leaves the list.
                childElement.delete();
                return true;
            }
        }
        return false;
    }

    //  element text  //////////////////////////////////////////////////////

    final public void setTextContent(String hugeElementText) {
        // Non-empty text is stored Base64-encoded from its default-charset bytes. Empty text is
        // stored as it is, and getTextContent returns it as "".
        if (!hugeElementText.equals("")) {
            hugeElementText = Base64.encodeBytes(hugeElementText.getBytes());
        }
        psFile.setProperty(propertyPrefix() + "element text", hugeElementText);
    }

    final public String getTextContent() {
        String hugeElementText = psFile.getProperty(propertyPrefix() + "element text");
        if (hugeElementText.equals("")) {
            return "";
        } else {
            return new String(Base64.decode(hugeElementText));
        }
    }

    //  delete  ////////////////////////////////////////////////////////
    /**
     *  Deletes this element and its children, and the file if this element owns it.
     */

    synchronized final public void delete() {
        // Children are deleted depth first, before this element. Only an owner deletes its file,
        // and idle then removes this element's idle timer.
        for (PSElement childDoc : (List<PSElement>)getChildElements()) {
            childDoc.delete();
        }
        if (isRepositoryOwner()) {
            psFile.delete();
        }
        idle();
    }
}

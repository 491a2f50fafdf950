/*
 * Maps element names to PSElement subclasses and to a flag saying whether that element's file also
 * holds its children. Three parallel lists share one index per binding. Lookups use the first
 * matching name, so a later binding under the same name is never found.
 */
package com.pelvibex.persistentstate.dom;

import java.util.ArrayList;
import java.util.List;

public class DocType {

    private List names = new ArrayList();
    private List classes = new ArrayList();
    private List repositories = new ArrayList();

    public void bindElement(String elementName, Class elementClass,
                boolean repositoryForChildElements) {
        // Classes that do not extend PSElement are rejected before anything is added, which keeps
        // the three lists the same length.
        if (!PSElement.class.isAssignableFrom(elementClass)) {
            throw new IllegalArgumentException(elementClass.getName() + " does not extend PSElement");
        }
        names.add(elementName);
        classes.add(elementClass);
        repositories.add(Boolean.valueOf(repositoryForChildElements));
    }

    public Class getElementClass(String elementName) {
        int i = names.indexOf(elementName);
        if (i == -1) {
            return null;
        }
        return (Class)classes.get(i);
    }

    public boolean getRepositoryForChildElements(String elementName) {
        int i = names.indexOf(elementName);
        if (i == -1) {
            return false;
        }
        return ((Boolean)repositories.get(i)).booleanValue();
    }
}

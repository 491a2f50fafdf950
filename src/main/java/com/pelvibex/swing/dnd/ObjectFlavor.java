/*
 * Data flavor that matches other ObjectFlavors by representation-class compatibility.
 */
package com.pelvibex.swing.dnd;

import java.awt.datatransfer.DataFlavor;

/**
* Custom data flavor used in drag and drop 
*/

public class ObjectFlavor extends DataFlavor {
    Class representationClass;

    public ObjectFlavor(Class representationClass) {
        super(Object.class, "Object");
        this.representationClass = representationClass;
    }

    @Override
    public boolean equals(DataFlavor flavor) {
         if(flavor instanceof ObjectFlavor) {
            // Matches when the other flavor's class is this one's or a supertype; e.g. an Object
            // flavor equals a String flavor.
            return ((ObjectFlavor)flavor).representationClass.isAssignableFrom(representationClass);
         }
         return false;
    }
}

package com.pelvibex.util.compare;

import java.util.Comparator;

/**
 * Orders classes along their inheritance: a subclass sorts before its superclass
 * when <code>subclassFirst</code> is true, after it otherwise. Unrelated classes
 * are ordered by name when <code>compareNames</code> is true, else the first sorts after.
 */
public class ClassComparator implements Comparator {
    private boolean subclassFirst;
    private boolean compareNames;

    public ClassComparator(boolean subclassFirst, boolean compareNames) {
        this.subclassFirst = subclassFirst;
        this.compareNames = compareNames;
    }

    public int compare(Object o1, Object o2) {
        Class c1 = (Class)o1;
        Class c2 = (Class)o2;
        if(c1 == c2) {
            return 0;
        }
        // c1 extends or implements c2.
        if(c2.isAssignableFrom(c1)) {
            return subclassFirst ? -1 : 1;
        }
        if(c1.isAssignableFrom(c2)) {
            return subclassFirst ? 1 : -1;
        }
        if(compareNames) {
            int c = c1.getName().compareTo(c2.getName());
            // Distinct classes with equal names, as from different class loaders, still compare
            // unequal by returning 1.
            return c != 0 ? c : 1;
        }
        return 1;
    }
}

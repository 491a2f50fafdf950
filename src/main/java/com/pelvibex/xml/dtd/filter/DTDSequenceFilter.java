/*
 * Keeps a tree path ending in a DTDSequence only when some ancestor on that path is a
 * DTDContainer; paths ending in anything else always pass.
 */
package com.pelvibex.xml.dtd.filter;

import com.pelvibex.tree.filter.Filter;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDSequence;

import javax.swing.tree.TreePath;

public class DTDSequenceFilter implements Filter {
    public boolean accept(Object o) {
        TreePath path = (TreePath)o;
        if(path.getLastPathComponent() instanceof DTDSequence) {
            TreePath parent = path.getParentPath();
            // Starts at the immediate parent, so the sequence itself never counts; reaching the
            // root without a container rejects.
            while(parent!=null) {
                Object obj = parent.getLastPathComponent();
                  if(obj instanceof DTDContainer) {
                      return true;
                  }

                parent = parent.getParentPath();
            }
            return false;
        } else
            return true;
    }
}

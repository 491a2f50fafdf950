/*
 * Checks that extension filters build their description from a bundle text and the listed
 * extensions. Extensions match regardless of case and only at the end of the name, and a directory
 * is accepted.
 */
package com.pelvibex.swing.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExtensionFileFilterTest {

    @Test
    public void filtersByExtensionWithBundleDescription() {
        ExtensionFileFilter filter = ExtensionFileFilter.FILTER_XML;
        assertEquals("XML Files (*.xml, *.xsd)", filter.getDescription());
        assertTrue(filter.accept(new File("orders.xml")));
        assertTrue(filter.accept(new File("Orders.XSD")));
        assertFalse(filter.accept(new File("orders.xml.txt")));
        // The temporary directory has no matching extension but is still accepted.
        assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));

        // A leading dot in the argument still gives the pattern *.png and the label PNG.
        ExtensionFileFilter png = new ExtensionFileFilter(".png");
        assertEquals("PNG Files (*.png)", png.getDescription());
        assertFalse(png.accept(new File("photo.jpg")));
    }
}

/*
 * Checks that a document type registered with the factory creates root elements of the bound
 * class. A second factory on the same folder then reads back their attributes and text.
 */
package com.pelvibex.persistentstate.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvibex.persistentstate.timer.TimerType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XPSDocFactoryTest
{
    public static class Setting extends PSElement
    {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XPSDocFactory factory()
    {
        DocType type = new DocType();
        // The true flag makes settings elements hold child elements, as
        // isRepositoryForChildElements later confirms.
        type.bindElement("settings", Setting.class, true);
        // Both factories use the same temporary folder, which is how the second one sees what the
        // first stored.
        XPSDocFactory f = new XPSDocFactory(new TimerType(60000, 10), new TimerType(60000, 10), tmp.getRoot());
        f.register("config", type, PSDoc.class);
        return f;
    }

    @Test
    public void registeredDocTypeBuildsItsElementsAcrossFactories()
    {
        PSElement root = ((PSDoc) factory().getCached("config-main")).createRootElement("settings");
        root.setAttribute("port", "1856");
        // The characters <, & and > must survive the round trip unchanged.
        root.setTextContent("text <&>");

        PSElement again = ((PSDoc) factory().getCached("config-main")).getRoot();
        assertTrue(again instanceof Setting);
        assertTrue(again.isRepositoryForChildElements());
        assertEquals("1856", again.getAttribute("port"));
        assertEquals("text <&>", again.getTextContent());
    }
}

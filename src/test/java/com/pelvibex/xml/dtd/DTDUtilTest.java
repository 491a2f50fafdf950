/*
 * Checks that the DOCTYPE declaration is removed even when the DTD it names cannot be found, and
 * that the content comes through intact.
 */
package com.pelvibex.xml.dtd;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;

public class DTDUtilTest
{
    @Test
    public void removesDocTypeNamingMissingDTD() throws Exception
    {
        String xml = "<!DOCTYPE note SYSTEM \"missing.dtd\"><note id=\"n1\"><to>Bob</to></note>";
        StringWriter out = new StringWriter();
        DTDUtil.removeDocTypeDeclaration(new InputSource(new StringReader(xml)), new StreamResult(out), false);
        // Whitespace between tags and at the ends is dropped before comparing, so indentation in
        // the output does not matter.
        assertEquals("<note id=\"n1\"><to>Bob</to></note>", out.toString().replaceAll(">\\s+<", "><").trim());
    }
}

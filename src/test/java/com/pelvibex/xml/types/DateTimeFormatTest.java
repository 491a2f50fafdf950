/*
 * Checks parsing and formatting of XML Schema dateTime values with zone offsets and fractional
 * seconds, and the message raised for each kind of bad input.
 */
package com.pelvibex.xml.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class DateTimeFormatTest
{
    @Test
    public void parsesDateTimeWithZoneAndFraction() throws Exception
    {
        DateTimeFormat format = new DateTimeFormat();
        // The +02:00 offset is subtracted to reach the UTC instant, and the .5 fraction adds 500
        // to the milliseconds.
        assertEquals(1000000000500L, format.parse("2001-09-09T03:46:40.5+02:00").getTime());
        // Formatting writes UTC with Z and pads the fraction to three digits, so .5 becomes .500.
        assertEquals("2001-09-09T01:46:40.500Z", format.format(format.parse("2001-09-09T01:46:40.5Z")));
    }

    @Test
    public void refusesBadValuesWithBundleMessages()
    {
        // The four values fail on different parts: a space instead of T in the date, dashes in the
        // time, a non-digit in the offset, and an empty string as a whole.
        assertRefused("2001-09-09 01:46:40", "Invalid date");
        assertRefused("2001-09-09T01-46-40", "Invalid time");
        assertRefused("2001-09-09T01:46:40+0x:00", "Invalid timezone");
        assertRefused("", "Invalid dateTime");
    }

    private static void assertRefused(String value, String message)
    {
        try {
            new DateTimeFormat().parse(value);
            fail(value);
        } catch (ParseException e) {
            assertEquals(message, e.getMessage());
        }
    }
}

/*
 * Stand-in for com.websina.util.DateParser of JLicense (not served by any
 * registry): the parts of a date and the licence date formats.
 */
package com.websina.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateParser
{
    private static final String[] FORMATS = {"yyyy-M-d", "M/d/yyyy"};

    private Calendar m_calendar = Calendar.getInstance();

    public DateParser(Date date)
    {
        m_calendar.setTime(date);
    }

    public String getYear()
    {
        return Integer.toString(m_calendar.get(Calendar.YEAR));
    }

    public int getMonth()
    {
        return m_calendar.get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth()
    {
        return m_calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the date of "yyyy-MM-dd" (or "MM/dd/yyyy") text, null if it is neither
     */
    public static Date toUtilDate(String text)
    {
        if (text == null)
            return null;
        for (int i = 0; i < FORMATS.length; i++)
        {
            SimpleDateFormat format = new SimpleDateFormat(FORMATS[i]);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text.trim(), position);
            if (date != null && position.getIndex() == text.trim().length())
                return date;
        }
        return null;
    }
}

/*
 * Holds a signed duration as separate year, month, day, hour, minute and fractional second fields,
 * and prints it in the schema lexical form.
 */
package com.pelvibex.xml.types;

/**
 * Value of the schema type <code>xsd:duration</code>.
 */
public class Duration {
    /**
     * The sign applies to the whole duration; the fields are stored as given, with no
     * normalization or range check.
     */
    private boolean m_negative;
    private int m_years;
    private int m_months;
    private int m_days;
    private int m_hours;
    private int m_minutes;
    private double m_seconds;

    public Duration() {
    }

    public Duration(boolean negative, int years, int months, int days, int hours, int minutes, double seconds) {
        m_negative = negative;
        m_years = years;
        m_months = months;
        m_days = days;
        m_hours = hours;
        m_minutes = minutes;
        m_seconds = seconds;
    }

    public boolean isNegative() {
        return m_negative;
    }

    public void setNegative(boolean negative) {
        m_negative = negative;
    }

    public int getYears() {
        return m_years;
    }

    public void setYears(int years) {
        m_years = years;
    }

    public int getMonths() {
        return m_months;
    }

    public void setMonths(int months) {
        m_months = months;
    }

    public int getDays() {
        return m_days;
    }

    public void setDays(int days) {
        m_days = days;
    }

    public int getHours() {
        return m_hours;
    }

    public void setHours(int hours) {
        m_hours = hours;
    }

    public int getMinutes() {
        return m_minutes;
    }

    public void setMinutes(int minutes) {
        m_minutes = minutes;
    }

    public double getSeconds() {
        return m_seconds;
    }

    public void setSeconds(double seconds) {
        m_seconds = seconds;
    }

    /**
     * @return the duration in the lexical form <code>PnYnMnDTnHnMnS</code>
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(m_negative ? "-P" : "P");
        // Every field is written even when zero, so a new Duration prints as P0Y0M0DT0H0M0S.
        buffer.append(m_years).append('Y').append(m_months).append('M').append(m_days).append('D');
        buffer.append('T').append(m_hours).append('H').append(m_minutes).append('M');
        // Whole seconds are printed without a fraction through the long cast: 30.0 gives 30S,
        // while 1.5 gives 1.5S.
        if(m_seconds == Math.floor(m_seconds))
            buffer.append((long)m_seconds);
        else
            buffer.append(m_seconds);
        return buffer.append('S').toString();
    }
}

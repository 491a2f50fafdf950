/*
 * Parses and formats XML Schema style dateTime strings. parse checks the fixed separator positions
 * of yyyy-MM-ddTHH:mm:ss and reads those 19 characters as UTC through one shared SimpleDateFormat.
 * It then adds any fractional milliseconds and removes a ±hh:mm offset. format always writes UTC
 * with three fraction digits and a trailing Z. Every use of the shared formatter synchronizes on
 * it, because SimpleDateFormat keeps mutable state.
 */
package com.pelvibex.xml.types;

import com.pelvibex.util.I18N;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeFormat extends java.text.DateFormat {
	/**
	 * Shared by all instances. The static block pins it to GMT, so its fields are read and written
	 * as UTC.
	 */
	private static java.text.SimpleDateFormat zulu = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		zulu.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	public Date parse(String source) throws java.text.ParseException {
		Calendar cal = Calendar.getInstance();
		// 34995-12-02T16:32:07+99:99
		//        1111111111222222222
		//   5678901234567890123456789
		// 0001-01-01T00:00:00+00:00
		
		boolean BCE = false;
		
		// Null or empty input is rejected with error offset -1 before any charAt call.
		if (source==null || source.length()==0) {
			throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badDateTime00"), -1);
		}
		if (source.charAt(0)=='+') {
			// yank the +
			source = source.substring(1);
		}
		// A single leading sign is stripped. A minus marks the year as BCE, and the remainder must
		// still reach 19 characters.
		if (source.charAt(0)=='-') {
			// yank the - and set BCE
			source = source.substring(1);
			BCE = true;
		}
		if (source.length()<19) {
			throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badDateTime00"), -1);
		}
		if (source.charAt(4)=='-' && source.charAt(7)=='-' && source.charAt(10)=='T') {
		} else {
			throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badDate00"), 10);
		}
		if (source.charAt(13)==':' && source.charAt(16)==':') {
		} else {
			throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badTime00"), 13);
		}
		java.util.Date output;
		try {
			synchronized (zulu) {
				// Only the first 19 characters are parsed, padded with ".000Z" to fit the pattern.
				// The fraction and the zone are applied afterwards by arithmetic.
				output = zulu.parse(source.substring(0,19)+".000Z");
			}
		} catch (Exception e) {
			throw new java.text.ParseException(e.toString(), 19);
		}
		int index = 19;
		
		if ((index<source.length()) && source.charAt(index)=='.') {
			int milliseconds = 0;
			index++;
			int start = index;
			while ((index<source.length()) && Character.isDigit(source.charAt(index))) index++;
			String fraction = source.substring(start, index);
			// Fractions map to milliseconds as follows: "5" pads to 500, "1234" truncates to 123,
			// and "1235" rounds up to 124.
			if (fraction.length() == 3) {
				// milliseconds
				milliseconds = Integer.parseInt(fraction);
			} else if (fraction.length() < 3) {
				// pad
				milliseconds = Integer.parseInt((fraction+"000").substring(0,3));
			} else { // 3 < fraction.length()
				// trunc and round up
				milliseconds = Integer.parseInt(fraction.substring(0,3));
				if (fraction.charAt(3)>='5') milliseconds++;
			}
			output.setTime(output.getTime()+milliseconds);
		}
		// obtain time zone offsets
		if (index+5 < source.length() && (source.charAt(index)=='+' || source.charAt(index)=='-')) {
			if (Character.isDigit(source.charAt(index+1)) && Character.isDigit(source.charAt(index+2)) 
				&& source.charAt(index+3)==':'
				&& Character.isDigit(source.charAt(index+4)) && Character.isDigit(source.charAt(index+5))) {
				int millisec = 0;
				// An offset of "+05:30" gives 5*60+30 = 330 minutes, which is 19,800,000 ms. A
				// plus sign is negated because local time ahead of UTC must be pulled back.
				millisec+= 10*(source.charAt(index+1)-'0') + (source.charAt(index+2)-'0');
				millisec*= 60;
				millisec+= 10*(source.charAt(index+4)-'0') + (source.charAt(index+5)-'0');
				millisec*= 60*1000;
				if (source.charAt(index)=='+') millisec = -millisec;
				output.setTime(output.getTime()+millisec);
				index+= 6;
			} else {
				throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badTimezone00"), -1);
			}
		}
		// A trailing Z only sets the calendar zone, since the value is already UTC.
		if (index<source.length() && source.charAt(index)=='Z') {
			index++;
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		// Anything left after the optional fraction, offset and Z is rejected.
		if (index<source.length()) {
			throw new java.text.ParseException(I18N.getMessage(DateTimeFormat.class, "badChars00"), -1);
		}
		cal.setTime(output);
		// For BCE input, the era is switched to BC on a calendar that already holds the parsed
		// instant.
		if (BCE) {
			cal.set(Calendar.ERA, GregorianCalendar.BC);
			output = cal.getTime();
		}

		return output;
	}
	/**
	 * Reads from the position's index to the end of the string. A ParseException yields null, and
	 * the position object is left unchanged.
	 */
	public Date parse(String source, java.text.ParsePosition parsePosition) {
		Date output = null;
		try {
			output = parse(source.substring(parsePosition.getIndex()));
		} catch (java.text.ParseException e) {
			output = null;
		}
		return output;
	}
	
	private String toString(java.util.Date date) {
		String s;
		synchronized (zulu) {
			s = zulu.format(date);
		}
		return s;
	}
	
	public StringBuffer format(java.util.Date datetime, StringBuffer texto, java.text.FieldPosition fieldPosition) {
		// The formatted text replaces the span of the buffer that fieldPosition covers. For a
		// zero-width position at 0 in an empty buffer, the result is just the formatted string.
		return texto.replace(fieldPosition.getBeginIndex(), fieldPosition.getEndIndex(), toString(datetime));
	}
	
	/**
	 * Formats the current time, parses it back, and prints whether the two dates are equal.
	 */
	public static void main(String args[]) throws java.text.ParseException {
		Date d = new Date();
		java.text.DateFormat f = new DateTimeFormat();
		
		String s = f.format(d);
		
		System.err.println("toString:"+s);
		System.err.println(d.equals(f.parse(s)));
	}
}

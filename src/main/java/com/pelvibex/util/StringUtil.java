package com.pelvibex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {
    /**
     * @return true if the string is null or empty
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Replaces every occurrence of <code>find</code> in <code>str</code> literally.
     */
    public static String replaceString(String str, String find, String replace) {
        // An empty find would match between every character, so the string is returned unchanged.
        if(str == null || isEmpty(find)) {
            return str;
        }
        return str.replace(find, replace);
    }

    /**
     * @return the tokens of <code>str</code> separated by any of the <code>delim</code> characters
     */
    public static String[] getTokens(String str, String delim, boolean trim) {
        List tokens = new ArrayList();
        // Empty tokens between adjacent delimiters are dropped: "a,,b" with "," gives a and b.
        // With trim, a token of only spaces becomes "" and is kept.
        StringTokenizer tokenizer = new StringTokenizer(str, delim);
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            tokens.add(trim ? token.trim() : token);
        }
        return (String[])tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Encloses <code>head</code>, <code>text</code> escaped and wrapped at
     * <code>wrapColumn</code>, and <code>tail</code> in an html element.
     * A null head or tail is left out.
     */
    public static String htmlize(String head, String text, int wrapColumn, String tail) {
        StringBuffer buf = new StringBuffer("<html>");
        if(head != null) {
            buf.append(head);
        }
        int column = 0;
        // A null text throws NullPointerException, while head and tail may be null.
        for(int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Wraps only at a white space character once the column reaches wrapColumn, so a word
            // is never split. That white space is replaced by the break. A wrapColumn of zero or
            // less turns wrapping off.
            if(ch == '\n' || (wrapColumn > 0 && column >= wrapColumn && Character.isWhitespace(ch))) {
                buf.append("<br>");
                column = 0;
                continue;
            }
            // Counts source characters, so an escaped "<" counts as one column.
            column++;
            switch(ch) {
                // Only text is escaped; head and tail are appended as given, so they may hold
                // markup.
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(ch);
            }
        }
        if(tail != null) {
            buf.append(tail);
        }
        return buf.append("</html>").toString();
    }

    /**
     * @return the leading spaces and tabs of the string
     */
    public static String getLeadingWhiteSpace(String str) {
        return str.substring(0, getLeadingWhiteSpaceWidth(str));
    }

    /**
     * @return the number of leading space and tab characters
     */
    public static int getLeadingWhiteSpaceWidth(String str) {
        int i = 0;
        // Only spaces and tabs count; any other character ends the prefix.
        while(i < str.length() && (str.charAt(i) == ' ' || str.charAt(i) == '\t')) {
            i++;
        }
        return i;
    }

    /**
     * @return the width in columns of the leading white space, a tab reaching the next tab stop
     */
    public static int getLeadingWhiteSpaceWidth(String str, int tabSize) {
        int width = 0;
        for(int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if(ch == ' ') {
                width++;
            } else if(ch == '\t') {
                // A tab moves to the next multiple of tabSize. With tabSize 4, " \t" gives 4 and
                // "\t\t" gives 8. On a tab, a tabSize of zero throws ArithmeticException.
                width += tabSize - width % tabSize;
            } else {
                break;
            }
        }
        return width;
    }

    /**
     * @param width width in columns
     * @param tabSize tab size of the document
     * @return spaces of the given width
     */
    public static String createWhiteSpace(int width, int tabSize) {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < width; i++) {
            buf.append(' ');
        }
        return buf.toString();
    }
}

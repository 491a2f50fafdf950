/*
 * Builds ANSI select-graphic-rendition escape sequences and wraps text in them, with one preset
 * color per logging level name. get combines an attribute, a foreground and an optional background
 * into one sequence. colorize surrounds text with a sequence and the reset, and can skip this when
 * isSupported reports no support.
 */
package com.pelvibex.util.lang;

/* ANSI escape sequences for coloring console text. */
public class Ansi
{
    public static final String ANSI_SUPPORTED = "ansi.supported";

    public static final int ATTR_NORMAL = 0;
    public static final int ATTR_BRIGHT = 1;
    public static final int ATTR_DIM = 2;
    public static final int ATTR_UNDERLINE = 3;
    public static final int ATTR_BLINK = 5;
    public static final int ATTR_REVERSE = 7;
    public static final int ATTR_HIDDEN = 8;

    /**
     * Color codes are added to these bases: RED as foreground is 31, as background 41.
     */
    public static final int FG = 30;
    public static final int BG = 40;

    public static final int BLACK = 0;
    public static final int RED = 1;
    public static final int GREEN = 2;
    public static final int YELLOW = 3;
    public static final int BLUE = 4;
    public static final int MAGENTA = 5;
    public static final int CYAN = 6;
    public static final int WHITE = 7;

    /**
     * The escape character opens every sequence; END_COLOR, having no parameters, resets all
     * attributes.
     */
    public static final String PREFIX = "\033[";
    public static final String SUFFIX = "m";
    public static final String SEPARATOR = ";";
    public static final String END_COLOR = PREFIX + SUFFIX;

    /**
     * Example: get(ATTR_BRIGHT, RED, -1) yields ESC[1;31m, and BLUE as bg yields ESC[1;31;44m; -1
     * omits the background.
     */
    public static String get(int attr, int fg, int bg)
    {
        return PREFIX +
                attr + SEPARATOR +
                (FG + fg) +
                (bg != -1 ? SEPARATOR + (BG + bg) : "") +
                SUFFIX;
    }

    public static boolean isSupported()
    {
        String supported = System.getProperty(ANSI_SUPPORTED);
        // Any value of the ansi.supported property other than false enables colors; without the
        // property the answer falls back to OS.isUnix().
        return supported != null ? !"false".equals(supported) : OS.isUnix();
    }

    public static String colorize(String string, String color, boolean checkSupported)
    {
        if(checkSupported && !isSupported())
        {
            return string;
        }

        StringBuffer sb = new StringBuffer(string);
        sb.insert(0, color);
        sb.append(END_COLOR);

        return sb.toString();
    }

    public static String severe(String string, boolean checkSupported)
    {
        return colorize(string, SEVERE_COLOR, checkSupported);
    }

    public static String warning(String string, boolean checkSupported)
    {
        return colorize(string, WARNING_COLOR, checkSupported);
    }

    public static String info(String string, boolean checkSupported)
    {
        return colorize(string, INFO_COLOR, checkSupported);
    }

    public static String config(String string, boolean checkSupported)
    {
        return colorize(string, CONFIG_COLOR, checkSupported);
    }

    public static String fine(String string, boolean checkSupported)
    {
        return colorize(string, FINE_COLOR, checkSupported);
    }

    public static String finer(String string, boolean checkSupported)
    {
        return colorize(string, FINER_COLOR, checkSupported);
    }

    public static String finest(String string, boolean checkSupported)
    {
        return colorize(string, FINEST_COLOR, checkSupported);
    }

    /**
     * These are not final, so a level's color can be reassigned. get can run in these initializers
     * because the constants it reads are compile-time constants.
     */
    public static String SEVERE_COLOR = get(ATTR_BRIGHT, RED, -1);
    public static String WARNING_COLOR = get(ATTR_DIM, RED, -1);
    public static String INFO_COLOR = get(ATTR_DIM, CYAN, -1);
    public static String CONFIG_COLOR = get(ATTR_DIM, MAGENTA, -1);
    public static String FINE_COLOR = get(ATTR_DIM, GREEN, -1);
    public static String FINER_COLOR = get(ATTR_DIM, YELLOW, -1);
    public static String FINEST_COLOR = get(ATTR_DIM, BLUE, -1);
}

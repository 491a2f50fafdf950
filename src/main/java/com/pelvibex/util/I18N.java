package com.pelvibex.util;

/**
 * Localized messages of the user interface classes; see {@link I18NUtil}.
 */
public class I18N extends I18NUtil {
}

/*
 * An IllegalArgumentException whose message is looked up through I18N under EXC_ALREADY_EXISTS,
 * formatted with the three arguments.
 */
package com.pelvibex.util;

public class AlreadyExistsException extends IllegalArgumentException {
    public AlreadyExistsException(String localizationContext,String type,String name) {
        super(I18N.getMessage(AlreadyExistsException.class,"EXC_ALREADY_EXISTS",localizationContext,type,name));
    }
}

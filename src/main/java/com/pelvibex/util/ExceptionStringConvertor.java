/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvibex.util;

public class ExceptionStringConvertor {

}

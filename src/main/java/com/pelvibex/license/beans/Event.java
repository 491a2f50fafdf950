/*
 * A Record whose mail templates EmailJdbcService looks up under entity "Event".
 */
package com.pelvibex.license.beans;

public class Event extends Record
{
}

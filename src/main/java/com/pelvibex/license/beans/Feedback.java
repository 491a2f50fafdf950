/*
 * A Record whose mail templates EmailJdbcService looks up under entity "Feedback".
 */
package com.pelvibex.license.beans;

public class Feedback extends Record
{
}

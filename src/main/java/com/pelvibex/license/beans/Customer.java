/*
 * A Record whose mail templates EmailJdbcService looks up under entity "Customer".
 */
package com.pelvibex.license.beans;

public class Customer extends Record
{
}

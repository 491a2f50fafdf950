/*
 * A Record whose mail templates EmailJdbcService looks up under entity "Task".
 */
package com.pelvibex.license.beans;

public class Task extends Record
{
}

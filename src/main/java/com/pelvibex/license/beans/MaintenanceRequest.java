/*
 * A Record whose mail templates EmailJdbcService looks up under entity "Maintenance".
 */
package com.pelvibex.license.beans;

public class MaintenanceRequest extends Record
{
}

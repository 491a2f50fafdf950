/*
 * Integer codes for input, output and mapping roles, inherited by implementers.
 */
package com.pelvibex.xml.mapper;

public interface StructureTypes
{
    public int INPUT            = 0;
    public int OUTPUT           = 1;

    public int MAPPING          = 2;
}

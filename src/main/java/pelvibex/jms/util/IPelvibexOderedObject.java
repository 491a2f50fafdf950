/*
 * Object that compares itself with another through an int-returning compare.
 */
package pelvibex.jms.util;

public interface IPelvibexOderedObject 
{
    int compare(IPelvibexOderedObject obj);
}

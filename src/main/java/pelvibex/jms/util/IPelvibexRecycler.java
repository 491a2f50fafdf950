/*
 * Package-private sink that takes back recyclable objects and reports a boolean result.
 */
package pelvibex.jms.util;

interface IPelvibexRecycler
{
    boolean recycle(IPelvibexBasicRecyclable data);
}

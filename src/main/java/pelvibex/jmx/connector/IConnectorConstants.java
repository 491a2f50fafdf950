/*
 * Declares an empty interface with no constants or methods.
 */
package pelvibex.jmx.connector;

public interface IConnectorConstants
{
}

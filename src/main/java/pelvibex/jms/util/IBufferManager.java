/*
 * Receives a byte count through onAddition and a byte count through onDeletion.
 */
package pelvibex.jms.util;

public interface IBufferManager
{
    public void onAddition( int byts );

    public void onDeletion( int byts );
}

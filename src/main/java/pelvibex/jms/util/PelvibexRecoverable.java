package pelvibex.jms.util;

/**
 * A measurable resource that may need recovering before use.
 */
public interface PelvibexRecoverable extends IMeasureableResource
{
    // returns if the message is now recovered, returns false if it was already recovered
    boolean recover();

    //returns true if a recover is required
    boolean checkRecover();

    //Deletes the file
    public void delete();

    //returns true if the backing object is a PelvibexMessage
    public boolean isMessage();
}

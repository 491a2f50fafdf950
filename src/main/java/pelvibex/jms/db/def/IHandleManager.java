/*
 * Registers and unregisters IHandleConsumer objects in two separate groups: entry consumers and
 * table-file consumers.
 */
package pelvibex.jms.db.def;

public interface IHandleManager {
    void  addEntryConsumer(IHandleConsumer consumer);

    void  removeEntryConsumer(IHandleConsumer consumer);

    void  addTableFileConsumer(IHandleConsumer consumer);

    void  removeTableFileConsumer(IHandleConsumer consumer);

}

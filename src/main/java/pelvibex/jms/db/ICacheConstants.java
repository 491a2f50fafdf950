/*
 * Holds fixed table-name strings, two of them containing dots, and an FMQ_DB_PATH key.
 */
package pelvibex.jms.db;

public interface ICacheConstants
{
  /**
   * table names
   */
  String TGMS = "TGMS";
  String QGMS = "QGMS";
  String SECURITY = "SECURITY";
  String REALM_PRINCIPAL = "REALM.PRINCIPAL";
  String REALM_ACL = "REALM.ACL";
  String BRIDGES = "BRIDGES";
  
  //system property id
  
  String FMQ_DB_PATH = "FMQ_DB_PATH";
}

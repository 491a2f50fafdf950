/*
 * Defines the database access contract: updates and reads are chosen by an integer query id with
 * positional parameters in a Vector. Several calls accept a caller-supplied Connection, so many
 * statements can share one transaction, which the caller then ends with the commit, rollback or
 * close methods.
 */
package pelvibex.jms.rdbms;

import pelvibex.jms.common.PelvibexException;

import java.sql.Connection;
import java.util.Vector;

public interface IDBManager
{
  int executeUpdateQuery(int queryId, Vector params)throws PelvibexException;
  int executeUpdateQuery(int queryId, Vector params, Connection conn)throws PelvibexException;
  int executeXAQuery(int queryId, Vector params, Connection conn)throws PelvibexException;
  int executeUpdateQueryWithBlob(int queryId, int blobIndex, Vector params, Vector blob)throws PelvibexException;
  /**
   * Results come back as a ResultPacket holding both statement and result set; close(ResultPacket)
   * takes such a packet back.
   */
  ResultPacket executeReadQuery(int queryId, Vector params, Connection conn)throws PelvibexException;
  Connection getJDBCConnection()throws PelvibexException;
  Connection getJDBCConnectionwithTimeout(long timeout)throws PelvibexException;
  void rollbackAndClose(Connection conn)throws PelvibexException;
  void rollback(Connection conn)throws PelvibexException;
  void commitAndClose(Connection conn)throws PelvibexException;
  void commit(Connection conn)throws PelvibexException;
  void close(Connection conn);
  void close(ResultPacket resultSet);
  void reconnect()throws PelvibexException;
  boolean isEnabled();
}

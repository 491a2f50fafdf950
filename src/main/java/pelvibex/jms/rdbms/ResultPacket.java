/*
 * Carries a prepared statement and a result set together in two public fields.
 */
package pelvibex.jms.rdbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ResultPacket
{
    public PreparedStatement  m_preparedStatement;
    public ResultSet          m_resultSet;
}

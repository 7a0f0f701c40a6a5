package com.bridelin.common.dbConnect;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement with its open result set, handed to the caller, who reads the rows and closes both.
 */
public class JDBCResultSetWrapper
{
  private PreparedStatement m_stmt;
  private JDBCResultSet m_rset;

  public JDBCResultSetWrapper(PreparedStatement p_stmt, JDBCResultSet p_rset)
  {
    m_stmt = p_stmt;
    m_rset = p_rset;
  }

  /**
   * Delegates to the wrapped result set; whatever it returns, the caller must still call close to
   * free the statement.
   */
  public boolean next() throws SQLException
  {
    return m_rset.next();
  }

  public DBBinaryObjectStorage getDBBinaryObjectStorage(int p_index) throws SQLException
  {
    return m_rset.getDBBinaryObjectStorage(p_index);
  }

  public JDBCResultSet getResultSet()
  {
    return m_rset;
  }

  /**
   * Closes the result set, then the statement, even when the first close fails.
   */
  public void close() throws SQLException
  {
    try
    {
      if (m_rset != null)
      {
        m_rset.close();
      }
    }
    finally
    {
      // Runs even when closing the result set threw; an exception thrown here then replaces that
      // first one.
      if (m_stmt != null)
      {
        m_stmt.close();
      }
    }
  }
}

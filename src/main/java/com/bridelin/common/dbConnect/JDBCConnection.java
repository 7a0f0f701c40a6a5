package com.bridelin.common.dbConnect;

import com.bridelin.common.InternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A pooled database connection. Database subclasses open m_conn, wrap its statements and map the
 * generic classes to their own SQL implementations.
 */
public class JDBCConnection
{
  /**
   * Re-exported so callers can pass a level to setTransactionIsolation without importing
   * java.sql.Connection.
   */
  public static final int TRANSACTION_READ_UNCOMMITTED = Connection.TRANSACTION_READ_UNCOMMITTED;
  public static final int TRANSACTION_REPEATABLE_READ = Connection.TRANSACTION_REPEATABLE_READ;

  protected Connection m_conn;
  protected String m_poolIDString;
  protected Integer m_poolID;
  protected long m_created;
  /**
   * Set through setNeedToCommit; only commit and rollback clear it.
   */
  protected boolean m_needToCommit = false;
  /**
   * Off until setStatementCacheEnabled turns it on.
   */
  protected boolean m_statementCacheEnabled = false;

  /**
   * Prepares the statement on the driver and hands it to createPreparedStatement to be wrapped.
   */
  public PreparedStatement prepareStatement(String p_sql) throws SQLException
  {
    // Wrapping goes through createPreparedStatement so a database subclass can return its own
    // wrapper type.
    return createPreparedStatement(m_conn.prepareStatement(p_sql), p_sql, this);
  }

  /**
   * Subclasses override this hook; the generic wrapper forwards every call unchanged.
   */
  protected PreparedStatement createPreparedStatement(PreparedStatement p_stmt, String p_sql, JDBCConnection p_dbcon)
  {
    return new JDBCPreparedStatement(p_stmt, p_sql, p_dbcon);
  }

  public void commit() throws SQLException
  {
    m_conn.commit();
    // Cleared only after the driver commit returns, so a failed commit leaves the flag set.
    m_needToCommit = false;
  }

  public void rollback() throws SQLException
  {
    m_conn.rollback();
    // Cleared only after the driver rollback returns, so a failed rollback leaves the flag set.
    m_needToCommit = false;
  }

  public void setTransactionIsolation(int p_iLevel) throws SQLException
  {
    m_conn.setTransactionIsolation(p_iLevel);
  }

  /**
   * Marks that this connection holds work or locks that its user must commit.
   */
  public void setNeedToCommit(boolean p_needToCommit)
  {
    m_needToCommit = p_needToCommit;
  }

  public void setStatementCacheEnabled(boolean p_statementCacheEnabled)
  {
    m_statementCacheEnabled = p_statementCacheEnabled;
  }

  /**
   * A new calendar each call, as drivers may change the one they are given.
   */
  public Calendar getGMTCalendar()
  {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Hands an open statement and its result set to the caller, who closes both through the wrapper.
   */
  public JDBCResultSetWrapper getJDBCResultSetWrapper(PreparedStatement p_stmt, ResultSet p_rset)
  {
    // The cast throws ClassCastException unless p_rset is a JDBCResultSet wrapper rather than a
    // bare driver result set.
    return new JDBCResultSetWrapper(p_stmt, (JDBCResultSet)p_rset);
  }

  /**
   * The generic lookup knows no SQL class of its own; database subclasses map the class names.
   *
   * @return null
   */
  public Object sqlClassLookup(String p_className) throws InternalException
  {
    return null;
  }
}

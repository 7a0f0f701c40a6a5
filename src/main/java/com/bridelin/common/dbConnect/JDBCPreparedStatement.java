/*
 * Wraps a driver PreparedStatement together with the SQL text it came from and the JDBCConnection
 * that made it, and forwards each JDBC call to the wrapped statement. The three ways to get a
 * result set, executeQuery with and without SQL and getResultSet, pass through protected internal
 * methods, so a database subclass can hand out its own result set type without touching the public
 * calls; setUTF8String is the matching hook for string binds. Every other call, close included,
 * acts on the driver statement alone.
 */
package com.bridelin.common.dbConnect;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Statement wrapper handed out by JDBCConnection.prepareStatement: every call goes to the driver's
 * statement. Database subclasses override the binds and result sets they treat differently.
 */
public class JDBCPreparedStatement implements PreparedStatement
{
  /**
   * The driver statement that receives every forwarded call; set once by the constructor and never
   * replaced.
   */
  protected PreparedStatement m_stmt;
  /**
   * The SQL text given to JDBCConnection.prepareStatement, kept next to the statement for
   * subclasses.
   */
  protected String m_sql;
  /**
   * The JDBCConnection whose prepareStatement created this wrapper; it is not the
   * java.sql.Connection that getConnection returns.
   */
  protected JDBCConnection m_dbcon;

  /**
   * Called from JDBCConnection.createPreparedStatement right after the driver prepares p_sql;
   * nothing is checked, so a null p_stmt fails on the first forwarded call.
   */
  public JDBCPreparedStatement(PreparedStatement p_stmt, String p_sql, JDBCConnection p_dbcon)
  {
    m_stmt = p_stmt;
    m_sql = p_sql;
    m_dbcon = p_dbcon;
  }

  /**
   * Binds a string that may hold any Unicode text; the generic form is a plain string bind.
   */
  public void setUTF8String(int p_index, String p_value) throws SQLException
  {
    // Overriding this, not setString, is how a database subclass changes string binding, since
    // setString always forwards unchanged.
    m_stmt.setString(p_index, p_value);
  }

  /**
   * Hook behind executeQuery(); a subclass overrides it to wrap the driver result set, for
   * instance in its JDBCResultSet, which is what JDBCConnection.getJDBCResultSetWrapper casts to.
   */
  protected ResultSet internalExecuteQuery() throws SQLException
  {
    return m_stmt.executeQuery();
  }

  /**
   * Hook behind executeQuery(String); overriding only the no-argument form leaves this path
   * returning the bare driver result set.
   */
  protected ResultSet internalExecuteQuery(String p_sql) throws SQLException
  {
    return m_stmt.executeQuery(p_sql);
  }

  /**
   * Hook behind getResultSet, read after execute() returns true; keep it in step with the query
   * hooks so every path hands out the same kind of result set.
   */
  protected ResultSet internalGetResultSet() throws SQLException
  {
    return m_stmt.getResultSet();
  }

  /**
   * Adds the current binds as one batch entry; all entries are sent together by executeBatch.
   */
  public void addBatch() throws SQLException
  {
    m_stmt.addBatch();
  }

  public void addBatch(String p_sql) throws SQLException
  {
    m_stmt.addBatch(p_sql);
  }

  public void cancel() throws SQLException
  {
    m_stmt.cancel();
  }

  public void clearBatch() throws SQLException
  {
    m_stmt.clearBatch();
  }

  public void clearParameters() throws SQLException
  {
    m_stmt.clearParameters();
  }

  public void clearWarnings() throws SQLException
  {
    m_stmt.clearWarnings();
  }

  /**
   * Closes only the driver statement; the JDBCConnection and its pending-commit flag are left
   * untouched.
   */
  public void close() throws SQLException
  {
    m_stmt.close();
  }

  public void closeOnCompletion() throws SQLException
  {
    m_stmt.closeOnCompletion();
  }

  /**
   * Goes straight to the driver; when it returns true, fetch the rows through getResultSet so the
   * subclass hook applies.
   */
  public boolean execute() throws SQLException
  {
    return m_stmt.execute();
  }

  /**
   * The int array names the columns whose generated keys the driver should return, read later
   * through getGeneratedKeys.
   */
  public boolean execute(String p_sql, int[] p_value) throws SQLException
  {
    return m_stmt.execute(p_sql, p_value);
  }

  public boolean execute(String p_sql, String[] p_value) throws SQLException
  {
    return m_stmt.execute(p_sql, p_value);
  }

  public boolean execute(String p_sql, int p_value) throws SQLException
  {
    return m_stmt.execute(p_sql, p_value);
  }

  public boolean execute(String p_sql) throws SQLException
  {
    return m_stmt.execute(p_sql);
  }

  /**
   * Returns one update count per batch entry, in the order addBatch was called.
   */
  public int[] executeBatch() throws SQLException
  {
    return m_stmt.executeBatch();
  }

  /**
   * Routed through internalExecuteQuery so that an override there decides the result set type.
   */
  public ResultSet executeQuery() throws SQLException
  {
    return internalExecuteQuery();
  }

  public ResultSet executeQuery(String p_sql) throws SQLException
  {
    return internalExecuteQuery(p_sql);
  }

  /**
   * Returns the number of rows changed, 0 for statements that return nothing.
   */
  public int executeUpdate() throws SQLException
  {
    return m_stmt.executeUpdate();
  }

  public int executeUpdate(String p_sql, int[] p_value) throws SQLException
  {
    return m_stmt.executeUpdate(p_sql, p_value);
  }

  public int executeUpdate(String p_sql, String[] p_value) throws SQLException
  {
    return m_stmt.executeUpdate(p_sql, p_value);
  }

  public int executeUpdate(String p_sql, int p_value) throws SQLException
  {
    return m_stmt.executeUpdate(p_sql, p_value);
  }

  public int executeUpdate(String p_sql) throws SQLException
  {
    return m_stmt.executeUpdate(p_sql);
  }

  /**
   * Returns the driver's java.sql.Connection, not the JDBCConnection wrapper, so a commit or
   * rollback made on it leaves m_needToCommit unchanged.
   */
  public Connection getConnection() throws SQLException
  {
    return m_stmt.getConnection();
  }

  public int getFetchDirection() throws SQLException
  {
    return m_stmt.getFetchDirection();
  }

  public int getFetchSize() throws SQLException
  {
    return m_stmt.getFetchSize();
  }

  /**
   * Not routed through any hook, so the key result set is always the driver's own.
   */
  public ResultSet getGeneratedKeys() throws SQLException
  {
    return m_stmt.getGeneratedKeys();
  }

  public int getMaxFieldSize() throws SQLException
  {
    return m_stmt.getMaxFieldSize();
  }

  public int getMaxRows() throws SQLException
  {
    return m_stmt.getMaxRows();
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    return m_stmt.getMetaData();
  }

  /**
   * Moves to the next result and closes the current one per JDBC; a result read after that should
   * still come through getResultSet.
   */
  public boolean getMoreResults() throws SQLException
  {
    return m_stmt.getMoreResults();
  }

  public boolean getMoreResults(int p_value) throws SQLException
  {
    return m_stmt.getMoreResults(p_value);
  }

  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    return m_stmt.getParameterMetaData();
  }

  public int getQueryTimeout() throws SQLException
  {
    return m_stmt.getQueryTimeout();
  }

  /**
   * Public entry for the current result after execute; it delegates to internalGetResultSet so
   * subclasses decide the type.
   */
  public ResultSet getResultSet() throws SQLException
  {
    return internalGetResultSet();
  }

  public int getResultSetConcurrency() throws SQLException
  {
    return m_stmt.getResultSetConcurrency();
  }

  public int getResultSetHoldability() throws SQLException
  {
    return m_stmt.getResultSetHoldability();
  }

  public int getResultSetType() throws SQLException
  {
    return m_stmt.getResultSetType();
  }

  public int getUpdateCount() throws SQLException
  {
    return m_stmt.getUpdateCount();
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return m_stmt.getWarnings();
  }

  public boolean isCloseOnCompletion() throws SQLException
  {
    return m_stmt.isCloseOnCompletion();
  }

  public boolean isClosed() throws SQLException
  {
    return m_stmt.isClosed();
  }

  public boolean isPoolable() throws SQLException
  {
    return m_stmt.isPoolable();
  }

  /**
   * The question goes to the driver statement, which knows nothing of this wrapper class.
   */
  public boolean isWrapperFor(Class<?> p_type) throws SQLException
  {
    return m_stmt.isWrapperFor(p_type);
  }

  public void setArray(int p_index, Array p_value) throws SQLException
  {
    m_stmt.setArray(p_index, p_value);
  }

  public void setAsciiStream(int p_index, InputStream p_value, int p_length) throws SQLException
  {
    m_stmt.setAsciiStream(p_index, p_value, p_length);
  }

  public void setAsciiStream(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_stmt.setAsciiStream(p_index, p_value, p_length);
  }

  public void setAsciiStream(int p_index, InputStream p_value) throws SQLException
  {
    m_stmt.setAsciiStream(p_index, p_value);
  }

  public void setBigDecimal(int p_index, BigDecimal p_value) throws SQLException
  {
    m_stmt.setBigDecimal(p_index, p_value);
  }

  public void setBinaryStream(int p_index, InputStream p_value, int p_length) throws SQLException
  {
    m_stmt.setBinaryStream(p_index, p_value, p_length);
  }

  public void setBinaryStream(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_stmt.setBinaryStream(p_index, p_value, p_length);
  }

  public void setBinaryStream(int p_index, InputStream p_value) throws SQLException
  {
    m_stmt.setBinaryStream(p_index, p_value);
  }

  public void setBlob(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_stmt.setBlob(p_index, p_value, p_length);
  }

  public void setBlob(int p_index, InputStream p_value) throws SQLException
  {
    m_stmt.setBlob(p_index, p_value);
  }

  public void setBlob(int p_index, Blob p_value) throws SQLException
  {
    m_stmt.setBlob(p_index, p_value);
  }

  public void setBoolean(int p_index, boolean p_value) throws SQLException
  {
    m_stmt.setBoolean(p_index, p_value);
  }

  public void setByte(int p_index, byte p_value) throws SQLException
  {
    m_stmt.setByte(p_index, p_value);
  }

  public void setBytes(int p_index, byte[] p_value) throws SQLException
  {
    m_stmt.setBytes(p_index, p_value);
  }

  public void setCharacterStream(int p_index, Reader p_value, int p_length) throws SQLException
  {
    m_stmt.setCharacterStream(p_index, p_value, p_length);
  }

  public void setCharacterStream(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_stmt.setCharacterStream(p_index, p_value, p_length);
  }

  public void setCharacterStream(int p_index, Reader p_value) throws SQLException
  {
    m_stmt.setCharacterStream(p_index, p_value);
  }

  public void setClob(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_stmt.setClob(p_index, p_value, p_length);
  }

  public void setClob(int p_index, Reader p_value) throws SQLException
  {
    m_stmt.setClob(p_index, p_value);
  }

  public void setClob(int p_index, Clob p_value) throws SQLException
  {
    m_stmt.setClob(p_index, p_value);
  }

  public void setCursorName(String p_sql) throws SQLException
  {
    m_stmt.setCursorName(p_sql);
  }

  /**
   * The calendar sets the time zone the date is built in; JDBCConnection.getGMTCalendar gives a
   * fresh GMT one per call, as drivers may change it.
   */
  public void setDate(int p_index, Date p_value, Calendar p_cal) throws SQLException
  {
    m_stmt.setDate(p_index, p_value, p_cal);
  }

  public void setDate(int p_index, Date p_value) throws SQLException
  {
    m_stmt.setDate(p_index, p_value);
  }

  public void setDouble(int p_index, double p_value) throws SQLException
  {
    m_stmt.setDouble(p_index, p_value);
  }

  public void setEscapeProcessing(boolean p_value) throws SQLException
  {
    m_stmt.setEscapeProcessing(p_value);
  }

  public void setFetchDirection(int p_value) throws SQLException
  {
    m_stmt.setFetchDirection(p_value);
  }

  public void setFetchSize(int p_value) throws SQLException
  {
    m_stmt.setFetchSize(p_value);
  }

  public void setFloat(int p_index, float p_value) throws SQLException
  {
    m_stmt.setFloat(p_index, p_value);
  }

  public void setInt(int p_index, int p_value) throws SQLException
  {
    m_stmt.setInt(p_index, p_value);
  }

  public void setLong(int p_index, long p_value) throws SQLException
  {
    m_stmt.setLong(p_index, p_value);
  }

  public void setMaxFieldSize(int p_value) throws SQLException
  {
    m_stmt.setMaxFieldSize(p_value);
  }

  public void setMaxRows(int p_value) throws SQLException
  {
    m_stmt.setMaxRows(p_value);
  }

  public void setNCharacterStream(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_stmt.setNCharacterStream(p_index, p_value, p_length);
  }

  public void setNCharacterStream(int p_index, Reader p_value) throws SQLException
  {
    m_stmt.setNCharacterStream(p_index, p_value);
  }

  public void setNClob(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_stmt.setNClob(p_index, p_value, p_length);
  }

  public void setNClob(int p_index, Reader p_value) throws SQLException
  {
    m_stmt.setNClob(p_index, p_value);
  }

  public void setNClob(int p_index, NClob p_value) throws SQLException
  {
    m_stmt.setNClob(p_index, p_value);
  }

  /**
   * National-character bind straight to the driver, unlike setUTF8String, which subclasses may
   * reshape.
   */
  public void setNString(int p_index, String p_value) throws SQLException
  {
    m_stmt.setNString(p_index, p_value);
  }

  /**
   * p_value is the java.sql.Types code and p_arg2 the SQL type name, used for user-defined and REF
   * types per JDBC.
   */
  public void setNull(int p_index, int p_value, String p_arg2) throws SQLException
  {
    m_stmt.setNull(p_index, p_value, p_arg2);
  }

  public void setNull(int p_index, int p_value) throws SQLException
  {
    m_stmt.setNull(p_index, p_value);
  }

  /**
   * The third argument goes to the driver as the target SQL type and the fourth as scale or
   * length, per the JDBC signature.
   */
  public void setObject(int p_index, Object p_value, int p_arg2, int p_length) throws SQLException
  {
    m_stmt.setObject(p_index, p_value, p_arg2, p_length);
  }

  public void setObject(int p_index, Object p_value, int p_length) throws SQLException
  {
    m_stmt.setObject(p_index, p_value, p_length);
  }

  public void setObject(int p_index, Object p_value) throws SQLException
  {
    m_stmt.setObject(p_index, p_value);
  }

  public void setPoolable(boolean p_value) throws SQLException
  {
    m_stmt.setPoolable(p_value);
  }

  public void setQueryTimeout(int p_value) throws SQLException
  {
    m_stmt.setQueryTimeout(p_value);
  }

  public void setRef(int p_index, Ref p_value) throws SQLException
  {
    m_stmt.setRef(p_index, p_value);
  }

  public void setRowId(int p_index, RowId p_value) throws SQLException
  {
    m_stmt.setRowId(p_index, p_value);
  }

  public void setSQLXML(int p_index, SQLXML p_value) throws SQLException
  {
    m_stmt.setSQLXML(p_index, p_value);
  }

  public void setShort(int p_index, short p_value) throws SQLException
  {
    m_stmt.setShort(p_index, p_value);
  }

  /**
   * Plain forward; a subclass that overrides setUTF8String does not change this path.
   */
  public void setString(int p_index, String p_value) throws SQLException
  {
    m_stmt.setString(p_index, p_value);
  }

  public void setTime(int p_index, Time p_value, Calendar p_cal) throws SQLException
  {
    m_stmt.setTime(p_index, p_value, p_cal);
  }

  public void setTime(int p_index, Time p_value) throws SQLException
  {
    m_stmt.setTime(p_index, p_value);
  }

  /**
   * The calendar fixes the zone of the written value: with getGMTCalendar, a Timestamp at 12:00 in
   * a UTC+1 JVM is written as 11:00.
   */
  public void setTimestamp(int p_index, Timestamp p_value, Calendar p_cal) throws SQLException
  {
    m_stmt.setTimestamp(p_index, p_value, p_cal);
  }

  public void setTimestamp(int p_index, Timestamp p_value) throws SQLException
  {
    m_stmt.setTimestamp(p_index, p_value);
  }

  public void setURL(int p_index, URL p_value) throws SQLException
  {
    m_stmt.setURL(p_index, p_value);
  }

  /**
   * Deprecated in JDBC; forwarded as is for drivers that still accept it.
   */
  public void setUnicodeStream(int p_index, InputStream p_value, int p_length) throws SQLException
  {
    m_stmt.setUnicodeStream(p_index, p_value, p_length);
  }

  /**
   * Unwraps through the driver statement, so a request for JDBCPreparedStatement is answered by
   * the driver, not by this object.
   */
  public <T> T unwrap(Class<T> p_type) throws SQLException
  {
    return m_stmt.unwrap(p_type);
  }
}

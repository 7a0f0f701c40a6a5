/*
 * Wraps a driver ResultSet and forwards each JDBC read, cursor move and update to it unchanged.
 * The one abstract method, getDBBinaryObjectStorage, is where each database subclass turns a
 * column of the current row into a DBBinaryObjectStorage, so binary object content goes through
 * that type rather than through getBlob or getBytes. JDBCConnection.getJDBCResultSetWrapper casts
 * the result sets it is given to this class, so statement query hooks must return a subclass of it
 * for that path to work. Cursor rules are the driver's: read only after next returns true, scroll
 * only on scrollable sets, update only on updatable ones.
 */
package com.bridelin.common.dbConnect;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Result set wrapper: every call goes to the driver's result set. Each database subclass supplies
 * the binary object storage of a column.
 */
public abstract class JDBCResultSet implements ResultSet
{
  /**
   * The driver result set behind every call; set only in the constructor and open to subclasses
   * for getDBBinaryObjectStorage.
   */
  protected ResultSet m_rset;

  /**
   * Not checked for null; a null p_rset makes every later call throw NullPointerException.
   */
  public JDBCResultSet(ResultSet p_rset)
  {
    m_rset = p_rset;
  }

  /**
   * Get a DBBinaryObjectStorage for the given column of the current row
   */
  public abstract DBBinaryObjectStorage getDBBinaryObjectStorage(int p_index) throws SQLException;

  /**
   * Row numbers start at 1 and negative values count from the end, so -1 is the last row; needs a
   * scrollable result set.
   */
  public boolean absolute(int p_value) throws SQLException
  {
    return m_rset.absolute(p_value);
  }

  /**
   * Moves past the last row; a following previous() lands on the last row.
   */
  public void afterLast() throws SQLException
  {
    m_rset.afterLast();
  }

  /**
   * Back to the starting position, where the next call to next() moves to row 1.
   */
  public void beforeFirst() throws SQLException
  {
    m_rset.beforeFirst();
  }

  /**
   * Drops updates staged on the current row; it has no effect once updateRow has run.
   */
  public void cancelRowUpdates() throws SQLException
  {
    m_rset.cancelRowUpdates();
  }

  /**
   * Clears the driver's warning chain, so getWarnings returns null until a new warning arrives.
   */
  public void clearWarnings() throws SQLException
  {
    m_rset.clearWarnings();
  }

  /**
   * Closes the driver result set only; the statement stays open, and JDBCResultSetWrapper is the
   * place both are closed together.
   */
  public void close() throws SQLException
  {
    m_rset.close();
  }

  /**
   * Removes the current row from the database; works on updatable result sets only.
   */
  public void deleteRow() throws SQLException
  {
    m_rset.deleteRow();
  }

  /**
   * Maps a column label to its 1-based index, case-insensitively; with duplicate labels the first
   * match wins per JDBC.
   */
  public int findColumn(String p_label) throws SQLException
  {
    return m_rset.findColumn(p_label);
  }

  public boolean first() throws SQLException
  {
    return m_rset.first();
  }

  /**
   * Label overloads resolve the name as findColumn does, then read the same value as the index
   * form.
   */
  public Array getArray(String p_label) throws SQLException
  {
    return m_rset.getArray(p_label);
  }

  public Array getArray(int p_index) throws SQLException
  {
    return m_rset.getArray(p_index);
  }

  public InputStream getAsciiStream(String p_label) throws SQLException
  {
    return m_rset.getAsciiStream(p_label);
  }

  public InputStream getAsciiStream(int p_index) throws SQLException
  {
    return m_rset.getAsciiStream(p_index);
  }

  /**
   * Deprecated JDBC form; p_value is the number of digits kept after the decimal point.
   */
  public BigDecimal getBigDecimal(String p_label, int p_value) throws SQLException
  {
    return m_rset.getBigDecimal(p_label, p_value);
  }

  public BigDecimal getBigDecimal(String p_label) throws SQLException
  {
    return m_rset.getBigDecimal(p_label);
  }

  public BigDecimal getBigDecimal(int p_index, int p_value) throws SQLException
  {
    return m_rset.getBigDecimal(p_index, p_value);
  }

  /**
   * Exact decimal read, the form to use for values a double would round.
   */
  public BigDecimal getBigDecimal(int p_index) throws SQLException
  {
    return m_rset.getBigDecimal(p_index);
  }

  public InputStream getBinaryStream(String p_label) throws SQLException
  {
    return m_rset.getBinaryStream(p_label);
  }

  public InputStream getBinaryStream(int p_index) throws SQLException
  {
    return m_rset.getBinaryStream(p_index);
  }

  public Blob getBlob(String p_label) throws SQLException
  {
    return m_rset.getBlob(p_label);
  }

  /**
   * Returns the driver's Blob; content stored as binary objects is reached through
   * getDBBinaryObjectStorage instead.
   */
  public Blob getBlob(int p_index) throws SQLException
  {
    return m_rset.getBlob(p_index);
  }

  public boolean getBoolean(String p_label) throws SQLException
  {
    return m_rset.getBoolean(p_label);
  }

  /**
   * SQL NULL reads as false; call wasNull next to tell the two apart.
   */
  public boolean getBoolean(int p_index) throws SQLException
  {
    return m_rset.getBoolean(p_index);
  }

  public byte getByte(String p_label) throws SQLException
  {
    return m_rset.getByte(p_label);
  }

  public byte getByte(int p_index) throws SQLException
  {
    return m_rset.getByte(p_index);
  }

  public byte[] getBytes(String p_label) throws SQLException
  {
    return m_rset.getBytes(p_label);
  }

  /**
   * Reads the whole column value into one array, so its size is bounded by memory and by the int
   * length of an array.
   */
  public byte[] getBytes(int p_index) throws SQLException
  {
    return m_rset.getBytes(p_index);
  }

  public Reader getCharacterStream(String p_label) throws SQLException
  {
    return m_rset.getCharacterStream(p_label);
  }

  /**
   * Character stream of the column; read it before moving the cursor, as JDBC ties it to the
   * current row.
   */
  public Reader getCharacterStream(int p_index) throws SQLException
  {
    return m_rset.getCharacterStream(p_index);
  }

  public Clob getClob(String p_label) throws SQLException
  {
    return m_rset.getClob(p_label);
  }

  public Clob getClob(int p_index) throws SQLException
  {
    return m_rset.getClob(p_index);
  }

  /**
   * CONCUR_READ_ONLY or CONCUR_UPDATABLE; the update methods below need the latter.
   */
  public int getConcurrency() throws SQLException
  {
    return m_rset.getConcurrency();
  }

  public String getCursorName() throws SQLException
  {
    return m_rset.getCursorName();
  }

  public Date getDate(String p_label, Calendar p_cal) throws SQLException
  {
    return m_rset.getDate(p_label, p_cal);
  }

  public Date getDate(String p_label) throws SQLException
  {
    return m_rset.getDate(p_label);
  }

  /**
   * The calendar gives the time zone to build the date in; JDBCConnection.getGMTCalendar gives a
   * fresh one per call.
   */
  public Date getDate(int p_index, Calendar p_cal) throws SQLException
  {
    return m_rset.getDate(p_index, p_cal);
  }

  public Date getDate(int p_index) throws SQLException
  {
    return m_rset.getDate(p_index);
  }

  public double getDouble(String p_label) throws SQLException
  {
    return m_rset.getDouble(p_label);
  }

  /**
   * SQL NULL reads as 0.0; check wasNull to tell it from a stored zero.
   */
  public double getDouble(int p_index) throws SQLException
  {
    return m_rset.getDouble(p_index);
  }

  public int getFetchDirection() throws SQLException
  {
    return m_rset.getFetchDirection();
  }

  /**
   * A hint of how many rows the driver fetches per round trip; 0 leaves the choice to the driver.
   */
  public int getFetchSize() throws SQLException
  {
    return m_rset.getFetchSize();
  }

  public float getFloat(String p_label) throws SQLException
  {
    return m_rset.getFloat(p_label);
  }

  public float getFloat(int p_index) throws SQLException
  {
    return m_rset.getFloat(p_index);
  }

  public int getHoldability() throws SQLException
  {
    return m_rset.getHoldability();
  }

  public int getInt(String p_label) throws SQLException
  {
    return m_rset.getInt(p_label);
  }

  /**
   * SQL NULL reads as 0, as for the other numeric getters; check wasNull.
   */
  public int getInt(int p_index) throws SQLException
  {
    return m_rset.getInt(p_index);
  }

  public long getLong(String p_label) throws SQLException
  {
    return m_rset.getLong(p_label);
  }

  public long getLong(int p_index) throws SQLException
  {
    return m_rset.getLong(p_index);
  }

  /**
   * Metadata of the driver result set; its column numbers match the index arguments used here.
   */
  public ResultSetMetaData getMetaData() throws SQLException
  {
    return m_rset.getMetaData();
  }

  public Reader getNCharacterStream(String p_label) throws SQLException
  {
    return m_rset.getNCharacterStream(p_label);
  }

  public Reader getNCharacterStream(int p_index) throws SQLException
  {
    return m_rset.getNCharacterStream(p_index);
  }

  public NClob getNClob(String p_label) throws SQLException
  {
    return m_rset.getNClob(p_label);
  }

  public NClob getNClob(int p_index) throws SQLException
  {
    return m_rset.getNClob(p_index);
  }

  public String getNString(String p_label) throws SQLException
  {
    return m_rset.getNString(p_label);
  }

  /**
   * National-character read; the counterpart of setNString on the statement.
   */
  public String getNString(int p_index) throws SQLException
  {
    return m_rset.getNString(p_index);
  }

  public <T> T getObject(String p_label, Class<T> p_type) throws SQLException
  {
    return m_rset.getObject(p_label, p_type);
  }

  public Object getObject(String p_label, Map<String, Class<?>> p_map) throws SQLException
  {
    return m_rset.getObject(p_label, p_map);
  }

  public Object getObject(String p_label) throws SQLException
  {
    return m_rset.getObject(p_label);
  }

  /**
   * Asks the driver to convert the column to p_type; a type it cannot produce fails with
   * SQLException per JDBC.
   */
  public <T> T getObject(int p_index, Class<T> p_type) throws SQLException
  {
    return m_rset.getObject(p_index, p_type);
  }

  public Object getObject(int p_index, Map<String, Class<?>> p_map) throws SQLException
  {
    return m_rset.getObject(p_index, p_map);
  }

  /**
   * Returns the driver's default Java object for the column's SQL type.
   */
  public Object getObject(int p_index) throws SQLException
  {
    return m_rset.getObject(p_index);
  }

  public Ref getRef(String p_label) throws SQLException
  {
    return m_rset.getRef(p_label);
  }

  public Ref getRef(int p_index) throws SQLException
  {
    return m_rset.getRef(p_index);
  }

  /**
   * Current row number, 1 on the first row and 0 when there is no current row.
   */
  public int getRow() throws SQLException
  {
    return m_rset.getRow();
  }

  public RowId getRowId(String p_label) throws SQLException
  {
    return m_rset.getRowId(p_label);
  }

  public RowId getRowId(int p_index) throws SQLException
  {
    return m_rset.getRowId(p_index);
  }

  public SQLXML getSQLXML(String p_label) throws SQLException
  {
    return m_rset.getSQLXML(p_label);
  }

  public SQLXML getSQLXML(int p_index) throws SQLException
  {
    return m_rset.getSQLXML(p_index);
  }

  public short getShort(String p_label) throws SQLException
  {
    return m_rset.getShort(p_label);
  }

  public short getShort(int p_index) throws SQLException
  {
    return m_rset.getShort(p_index);
  }

  /**
   * Returns the statement the driver result set reports, which is the driver's own rather than the
   * JDBCPreparedStatement wrapping it.
   */
  public Statement getStatement() throws SQLException
  {
    return m_rset.getStatement();
  }

  public String getString(String p_label) throws SQLException
  {
    return m_rset.getString(p_label);
  }

  /**
   * SQL NULL reads as null here, so no wasNull call is needed.
   */
  public String getString(int p_index) throws SQLException
  {
    return m_rset.getString(p_index);
  }

  public Time getTime(String p_label, Calendar p_cal) throws SQLException
  {
    return m_rset.getTime(p_label, p_cal);
  }

  public Time getTime(String p_label) throws SQLException
  {
    return m_rset.getTime(p_label);
  }

  public Time getTime(int p_index, Calendar p_cal) throws SQLException
  {
    return m_rset.getTime(p_index, p_cal);
  }

  public Time getTime(int p_index) throws SQLException
  {
    return m_rset.getTime(p_index);
  }

  public Timestamp getTimestamp(String p_label, Calendar p_cal) throws SQLException
  {
    return m_rset.getTimestamp(p_label, p_cal);
  }

  public Timestamp getTimestamp(String p_label) throws SQLException
  {
    return m_rset.getTimestamp(p_label);
  }

  /**
   * With getGMTCalendar the stored value is read as GMT, so 11:00 stored shows as 12:00 in a UTC+1
   * JVM; pair it with setTimestamp using the same calendar.
   */
  public Timestamp getTimestamp(int p_index, Calendar p_cal) throws SQLException
  {
    return m_rset.getTimestamp(p_index, p_cal);
  }

  /**
   * Without a calendar the driver uses the JVM's default time zone.
   */
  public Timestamp getTimestamp(int p_index) throws SQLException
  {
    return m_rset.getTimestamp(p_index);
  }

  /**
   * One of the ResultSet TYPE_ constants; scroll methods such as absolute and previous need more
   * than TYPE_FORWARD_ONLY.
   */
  public int getType() throws SQLException
  {
    return m_rset.getType();
  }

  public URL getURL(String p_label) throws SQLException
  {
    return m_rset.getURL(p_label);
  }

  public URL getURL(int p_index) throws SQLException
  {
    return m_rset.getURL(p_index);
  }

  public InputStream getUnicodeStream(String p_label) throws SQLException
  {
    return m_rset.getUnicodeStream(p_label);
  }

  /**
   * Deprecated JDBC form, forwarded for drivers that still support it.
   */
  public InputStream getUnicodeStream(int p_index) throws SQLException
  {
    return m_rset.getUnicodeStream(p_index);
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return m_rset.getWarnings();
  }

  /**
   * Writes the insert row built after moveToInsertRow; the cursor must still be on that row.
   */
  public void insertRow() throws SQLException
  {
    m_rset.insertRow();
  }

  public boolean isAfterLast() throws SQLException
  {
    return m_rset.isAfterLast();
  }

  public boolean isBeforeFirst() throws SQLException
  {
    return m_rset.isBeforeFirst();
  }

  /**
   * Reports the driver result set's state, which close above changes.
   */
  public boolean isClosed() throws SQLException
  {
    return m_rset.isClosed();
  }

  public boolean isFirst() throws SQLException
  {
    return m_rset.isFirst();
  }

  public boolean isLast() throws SQLException
  {
    return m_rset.isLast();
  }

  /**
   * Answered by the driver result set, which does not know this wrapper class.
   */
  public boolean isWrapperFor(Class<?> p_type) throws SQLException
  {
    return m_rset.isWrapperFor(p_type);
  }

  public boolean last() throws SQLException
  {
    return m_rset.last();
  }

  public void moveToCurrentRow() throws SQLException
  {
    m_rset.moveToCurrentRow();
  }

  /**
   * Starts building a new row: set its columns with update methods, then call insertRow, then
   * moveToCurrentRow to return.
   */
  public void moveToInsertRow() throws SQLException
  {
    m_rset.moveToInsertRow();
  }

  /**
   * The cursor starts before the first row, so this must be called once before any getter; false
   * means no more rows.
   */
  public boolean next() throws SQLException
  {
    return m_rset.next();
  }

  /**
   * Scroll-only; returns false once the cursor is before the first row.
   */
  public boolean previous() throws SQLException
  {
    return m_rset.previous();
  }

  public void refreshRow() throws SQLException
  {
    m_rset.refreshRow();
  }

  /**
   * Moves p_value rows from the current one, negative going back; 0 stays on the same row.
   */
  public boolean relative(int p_value) throws SQLException
  {
    return m_rset.relative(p_value);
  }

  public boolean rowDeleted() throws SQLException
  {
    return m_rset.rowDeleted();
  }

  public boolean rowInserted() throws SQLException
  {
    return m_rset.rowInserted();
  }

  public boolean rowUpdated() throws SQLException
  {
    return m_rset.rowUpdated();
  }

  public void setFetchDirection(int p_value) throws SQLException
  {
    m_rset.setFetchDirection(p_value);
  }

  /**
   * A hint only; the driver may ignore it.
   */
  public void setFetchSize(int p_value) throws SQLException
  {
    m_rset.setFetchSize(p_value);
  }

  /**
   * Goes to the driver result set, which unwraps its own objects, not this wrapper.
   */
  public <T> T unwrap(Class<T> p_type) throws SQLException
  {
    return m_rset.unwrap(p_type);
  }

  /**
   * Update methods stage a value on the current or insert row; nothing reaches the database until
   * updateRow or insertRow.
   */
  public void updateArray(String p_label, Array p_value) throws SQLException
  {
    m_rset.updateArray(p_label, p_value);
  }

  public void updateArray(int p_index, Array p_value) throws SQLException
  {
    m_rset.updateArray(p_index, p_value);
  }

  public void updateAsciiStream(String p_label, InputStream p_value, int p_length) throws SQLException
  {
    m_rset.updateAsciiStream(p_label, p_value, p_length);
  }

  public void updateAsciiStream(String p_label, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateAsciiStream(p_label, p_value, p_length);
  }

  public void updateAsciiStream(String p_label, InputStream p_value) throws SQLException
  {
    m_rset.updateAsciiStream(p_label, p_value);
  }

  public void updateAsciiStream(int p_index, InputStream p_value, int p_length) throws SQLException
  {
    m_rset.updateAsciiStream(p_index, p_value, p_length);
  }

  public void updateAsciiStream(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateAsciiStream(p_index, p_value, p_length);
  }

  public void updateAsciiStream(int p_index, InputStream p_value) throws SQLException
  {
    m_rset.updateAsciiStream(p_index, p_value);
  }

  public void updateBigDecimal(String p_label, BigDecimal p_value) throws SQLException
  {
    m_rset.updateBigDecimal(p_label, p_value);
  }

  public void updateBigDecimal(int p_index, BigDecimal p_value) throws SQLException
  {
    m_rset.updateBigDecimal(p_index, p_value);
  }

  public void updateBinaryStream(String p_label, InputStream p_value, int p_length) throws SQLException
  {
    m_rset.updateBinaryStream(p_label, p_value, p_length);
  }

  /**
   * Long-length overload; p_length is the number of bytes read from p_value.
   */
  public void updateBinaryStream(String p_label, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateBinaryStream(p_label, p_value, p_length);
  }

  public void updateBinaryStream(String p_label, InputStream p_value) throws SQLException
  {
    m_rset.updateBinaryStream(p_label, p_value);
  }

  public void updateBinaryStream(int p_index, InputStream p_value, int p_length) throws SQLException
  {
    m_rset.updateBinaryStream(p_index, p_value, p_length);
  }

  public void updateBinaryStream(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateBinaryStream(p_index, p_value, p_length);
  }

  /**
   * No length given, so the driver reads the stream to its end.
   */
  public void updateBinaryStream(int p_index, InputStream p_value) throws SQLException
  {
    m_rset.updateBinaryStream(p_index, p_value);
  }

  public void updateBlob(String p_label, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateBlob(p_label, p_value, p_length);
  }

  public void updateBlob(String p_label, InputStream p_value) throws SQLException
  {
    m_rset.updateBlob(p_label, p_value);
  }

  public void updateBlob(String p_label, Blob p_value) throws SQLException
  {
    m_rset.updateBlob(p_label, p_value);
  }

  /**
   * Stages p_length bytes of blob content from the stream; like every update method it needs
   * updateRow or insertRow to take effect.
   */
  public void updateBlob(int p_index, InputStream p_value, long p_length) throws SQLException
  {
    m_rset.updateBlob(p_index, p_value, p_length);
  }

  public void updateBlob(int p_index, InputStream p_value) throws SQLException
  {
    m_rset.updateBlob(p_index, p_value);
  }

  public void updateBlob(int p_index, Blob p_value) throws SQLException
  {
    m_rset.updateBlob(p_index, p_value);
  }

  public void updateBoolean(String p_label, boolean p_value) throws SQLException
  {
    m_rset.updateBoolean(p_label, p_value);
  }

  public void updateBoolean(int p_index, boolean p_value) throws SQLException
  {
    m_rset.updateBoolean(p_index, p_value);
  }

  public void updateByte(String p_label, byte p_value) throws SQLException
  {
    m_rset.updateByte(p_label, p_value);
  }

  public void updateByte(int p_index, byte p_value) throws SQLException
  {
    m_rset.updateByte(p_index, p_value);
  }

  public void updateBytes(String p_label, byte[] p_value) throws SQLException
  {
    m_rset.updateBytes(p_label, p_value);
  }

  /**
   * Stages the whole byte array as the column value.
   */
  public void updateBytes(int p_index, byte[] p_value) throws SQLException
  {
    m_rset.updateBytes(p_index, p_value);
  }

  public void updateCharacterStream(String p_label, Reader p_value, int p_length) throws SQLException
  {
    m_rset.updateCharacterStream(p_label, p_value, p_length);
  }

  public void updateCharacterStream(String p_label, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateCharacterStream(p_label, p_value, p_length);
  }

  public void updateCharacterStream(String p_label, Reader p_value) throws SQLException
  {
    m_rset.updateCharacterStream(p_label, p_value);
  }

  public void updateCharacterStream(int p_index, Reader p_value, int p_length) throws SQLException
  {
    m_rset.updateCharacterStream(p_index, p_value, p_length);
  }

  public void updateCharacterStream(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateCharacterStream(p_index, p_value, p_length);
  }

  public void updateCharacterStream(int p_index, Reader p_value) throws SQLException
  {
    m_rset.updateCharacterStream(p_index, p_value);
  }

  public void updateClob(String p_label, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateClob(p_label, p_value, p_length);
  }

  public void updateClob(String p_label, Reader p_value) throws SQLException
  {
    m_rset.updateClob(p_label, p_value);
  }

  public void updateClob(String p_label, Clob p_value) throws SQLException
  {
    m_rset.updateClob(p_label, p_value);
  }

  public void updateClob(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateClob(p_index, p_value, p_length);
  }

  public void updateClob(int p_index, Reader p_value) throws SQLException
  {
    m_rset.updateClob(p_index, p_value);
  }

  public void updateClob(int p_index, Clob p_value) throws SQLException
  {
    m_rset.updateClob(p_index, p_value);
  }

  public void updateDate(String p_label, Date p_value) throws SQLException
  {
    m_rset.updateDate(p_label, p_value);
  }

  public void updateDate(int p_index, Date p_value) throws SQLException
  {
    m_rset.updateDate(p_index, p_value);
  }

  public void updateDouble(String p_label, double p_value) throws SQLException
  {
    m_rset.updateDouble(p_label, p_value);
  }

  public void updateDouble(int p_index, double p_value) throws SQLException
  {
    m_rset.updateDouble(p_index, p_value);
  }

  public void updateFloat(String p_label, float p_value) throws SQLException
  {
    m_rset.updateFloat(p_label, p_value);
  }

  public void updateFloat(int p_index, float p_value) throws SQLException
  {
    m_rset.updateFloat(p_index, p_value);
  }

  public void updateInt(String p_label, int p_value) throws SQLException
  {
    m_rset.updateInt(p_label, p_value);
  }

  public void updateInt(int p_index, int p_value) throws SQLException
  {
    m_rset.updateInt(p_index, p_value);
  }

  public void updateLong(String p_label, long p_value) throws SQLException
  {
    m_rset.updateLong(p_label, p_value);
  }

  public void updateLong(int p_index, long p_value) throws SQLException
  {
    m_rset.updateLong(p_index, p_value);
  }

  public void updateNCharacterStream(String p_label, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateNCharacterStream(p_label, p_value, p_length);
  }

  public void updateNCharacterStream(String p_label, Reader p_value) throws SQLException
  {
    m_rset.updateNCharacterStream(p_label, p_value);
  }

  public void updateNCharacterStream(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateNCharacterStream(p_index, p_value, p_length);
  }

  public void updateNCharacterStream(int p_index, Reader p_value) throws SQLException
  {
    m_rset.updateNCharacterStream(p_index, p_value);
  }

  public void updateNClob(String p_label, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateNClob(p_label, p_value, p_length);
  }

  public void updateNClob(String p_label, Reader p_value) throws SQLException
  {
    m_rset.updateNClob(p_label, p_value);
  }

  public void updateNClob(String p_label, NClob p_value) throws SQLException
  {
    m_rset.updateNClob(p_label, p_value);
  }

  public void updateNClob(int p_index, Reader p_value, long p_length) throws SQLException
  {
    m_rset.updateNClob(p_index, p_value, p_length);
  }

  public void updateNClob(int p_index, Reader p_value) throws SQLException
  {
    m_rset.updateNClob(p_index, p_value);
  }

  public void updateNClob(int p_index, NClob p_value) throws SQLException
  {
    m_rset.updateNClob(p_index, p_value);
  }

  public void updateNString(String p_label, String p_value) throws SQLException
  {
    m_rset.updateNString(p_label, p_value);
  }

  public void updateNString(int p_index, String p_value) throws SQLException
  {
    m_rset.updateNString(p_index, p_value);
  }

  /**
   * Stages SQL NULL for the column.
   */
  public void updateNull(String p_label) throws SQLException
  {
    m_rset.updateNull(p_label);
  }

  public void updateNull(int p_index) throws SQLException
  {
    m_rset.updateNull(p_index);
  }

  public void updateObject(String p_label, Object p_value, int p_length) throws SQLException
  {
    m_rset.updateObject(p_label, p_value, p_length);
  }

  public void updateObject(String p_label, Object p_value) throws SQLException
  {
    m_rset.updateObject(p_label, p_value);
  }

  /**
   * p_length is the scale for decimal values or the length for streams, per JDBC.
   */
  public void updateObject(int p_index, Object p_value, int p_length) throws SQLException
  {
    m_rset.updateObject(p_index, p_value, p_length);
  }

  public void updateObject(int p_index, Object p_value) throws SQLException
  {
    m_rset.updateObject(p_index, p_value);
  }

  public void updateRef(String p_label, Ref p_value) throws SQLException
  {
    m_rset.updateRef(p_label, p_value);
  }

  public void updateRef(int p_index, Ref p_value) throws SQLException
  {
    m_rset.updateRef(p_index, p_value);
  }

  /**
   * Sends all values staged on the current row since the last move; moving the cursor first drops
   * them per JDBC.
   */
  public void updateRow() throws SQLException
  {
    m_rset.updateRow();
  }

  public void updateRowId(String p_label, RowId p_value) throws SQLException
  {
    m_rset.updateRowId(p_label, p_value);
  }

  public void updateRowId(int p_index, RowId p_value) throws SQLException
  {
    m_rset.updateRowId(p_index, p_value);
  }

  public void updateSQLXML(String p_label, SQLXML p_value) throws SQLException
  {
    m_rset.updateSQLXML(p_label, p_value);
  }

  public void updateSQLXML(int p_index, SQLXML p_value) throws SQLException
  {
    m_rset.updateSQLXML(p_index, p_value);
  }

  public void updateShort(String p_label, short p_value) throws SQLException
  {
    m_rset.updateShort(p_label, p_value);
  }

  public void updateShort(int p_index, short p_value) throws SQLException
  {
    m_rset.updateShort(p_index, p_value);
  }

  /**
   * Plain string update; there is no hook here like setUTF8String on the statement.
   */
  public void updateString(String p_label, String p_value) throws SQLException
  {
    m_rset.updateString(p_label, p_value);
  }

  public void updateString(int p_index, String p_value) throws SQLException
  {
    m_rset.updateString(p_index, p_value);
  }

  public void updateTime(String p_label, Time p_value) throws SQLException
  {
    m_rset.updateTime(p_label, p_value);
  }

  public void updateTime(int p_index, Time p_value) throws SQLException
  {
    m_rset.updateTime(p_index, p_value);
  }

  public void updateTimestamp(String p_label, Timestamp p_value) throws SQLException
  {
    m_rset.updateTimestamp(p_label, p_value);
  }

  /**
   * ResultSet offers no calendar form for updates, so the driver's default zone applies.
   */
  public void updateTimestamp(int p_index, Timestamp p_value) throws SQLException
  {
    m_rset.updateTimestamp(p_index, p_value);
  }

  /**
   * Refers to the last column read; call it straight after that getter, as each read resets it.
   */
  public boolean wasNull() throws SQLException
  {
    return m_rset.wasNull();
  }
}

/*
 * Oracle stand-in (stubs/oracle), not the real Oracle driver: a BLOB locator as Oracle keeps one,
 * the id of a LOB_SEGMENT row whose BYTES are read and written on the connection that selected
 * it, inside that connection's transaction. Positions are 1-based, as Oracle's.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

public class LobSegmentBlob extends BLOB
{
  private Connection m_conn;
  private long m_lobID;

  public LobSegmentBlob(Connection p_conn, long p_lobID) throws SQLException
  {
    super();
    m_conn = p_conn;
    m_lobID = p_lobID;
  }

  public long length() throws SQLException
  {
    return readBytes("SELECT BYTES FROM LOB_SEGMENT WHERE LOB_ID = ?").length;
  }

  /**
   * Reads up to p_length bytes from p_position into p_buffer.
   *
   * @return the number of bytes read, fewer at the end of the LOB
   */
  public int getBytes(long p_position, int p_length, byte[] p_buffer) throws SQLException
  {
    byte[] l_bytes = readBytes("SELECT BYTES FROM LOB_SEGMENT WHERE LOB_ID = ?");
    int l_count = (int)Math.max(0, Math.min(p_length, l_bytes.length - (p_position - 1)));
    System.arraycopy(l_bytes, (int)(p_position - 1), p_buffer, 0, l_count);
    return l_count;
  }

  /**
   * Writes p_bytes at p_position, past the end too; a gap is filled with zero bytes.
   */
  public int setBytes(long p_position, byte[] p_bytes) throws SQLException
  {
    byte[] l_old = readBytes("SELECT BYTES FROM LOB_SEGMENT WHERE LOB_ID = ? FOR UPDATE");
    byte[] l_new = new byte[(int)Math.max(l_old.length, p_position - 1 + p_bytes.length)];
    System.arraycopy(l_old, 0, l_new, 0, l_old.length);
    System.arraycopy(p_bytes, 0, l_new, (int)(p_position - 1), p_bytes.length);
    PreparedStatement l_stmt = m_conn.prepareStatement("UPDATE LOB_SEGMENT SET BYTES = ? WHERE LOB_ID = ?");
    try
    {
      l_stmt.setBytes(1, l_new);
      l_stmt.setLong(2, m_lobID);
      l_stmt.executeUpdate();
    }
    finally
    {
      l_stmt.close();
    }
    return p_bytes.length;
  }

  /**
   * No LOB is ever opened explicitly here.
   */
  public boolean isOpen()
  {
    // Always false in this stub; Oracle's BLOB.isOpen is true between open() and close().
    return false;
  }

  private byte[] readBytes(String p_sql) throws SQLException
  {
    PreparedStatement l_stmt = m_conn.prepareStatement(p_sql);
    try
    {
      l_stmt.setLong(1, m_lobID);
      ResultSet l_rset = l_stmt.executeQuery();
      if (!l_rset.next())
      {
        throw new SQLException("Oracle stand-in: no LOB segment " + m_lobID);
      }
      return l_rset.getBytes(1);
    }
    finally
    {
      l_stmt.close();
    }
  }
}

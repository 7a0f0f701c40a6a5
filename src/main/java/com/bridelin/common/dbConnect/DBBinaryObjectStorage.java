package com.bridelin.common.dbConnect;

import com.bridelin.common.InternalException;
import com.bridelin.fileSystem.ByteWritingException;

import java.io.OutputStream;

/**
 * The content of one binary object (a row of XYF_BLOBS), read and written through the database.
 * Positions are 0-based.
 */
public abstract class DBBinaryObjectStorage
{
  /**
   * This class never assigns it; subclasses set the connection they work through.
   */
  protected JDBCConnection m_dbcon;

  public abstract long getSize() throws InternalException;

  /**
   * Writes up to p_maxLength bytes from p_startPosition to p_out.
   *
   * @return the number of bytes written
   */
  public abstract long getBytes(long p_startPosition, OutputStream p_out, long p_maxLength) throws ByteWritingException;

  /**
   * Fills p_bytes from p_arrayPosition with at most p_maxLength bytes read from p_position.
   */
  public abstract int getBytes(long p_position, byte[] p_bytes, int p_arrayPosition, int p_maxLength) throws InternalException;

  public abstract void putBytes(long p_position, byte[] p_bytes) throws InternalException;

  public abstract int getPreferredByteArraySize();

  public abstract void openBinaryObjectForRead(int p_blobRow) throws InternalException;

  /**
   * The example opens the row for write before calling putBytes on it.
   */
  public abstract void openBinaryObjectForWrite(int p_blobRow) throws InternalException;
}

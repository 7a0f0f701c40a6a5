package com.bridelin.common.dbConnect.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.fileSystem.ByteWritingException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * Oracle BLOB storage that reads and writes through the driver's BLOB handle, sizing transfers to
 * a multiple of the LOB chunk size.
 */
public class OracleBlob extends DBBinaryObjectStorage
{
  private BLOB m_blob;
  private int m_preferredByteArraySize;

  public OracleBlob(BLOB p_blob, OracleJDBCConnection p_dbcon, int p_chunkSize) 
  { 
    m_blob = p_blob;
    // Transfers are capped at 32000 bytes per call; a chunk size of 32000 or more keeps that cap.
    m_preferredByteArraySize = 32000;
    // Round the preferred size down to a multiple of the chunk size
    if(p_chunkSize < 32000)
    {
      // Example: chunk size 8132 gives (32000 / 8132) * 8132 = 3 * 8132 = 24396. A chunk size of
      // zero throws ArithmeticException here.
      m_preferredByteArraySize = 
          (32000 / 
           p_chunkSize) * p_chunkSize;
    }
    m_dbcon = p_dbcon;
  }

  public long getSize() throws InternalException
  { 
    try 
    { 
      return m_blob.length();
    } 
    catch(SQLException l_sqe) 
    { 
      throw new InternalException("OracleBlob:34");
    }
  }

  public long getBytes(long p_startPosition, 
                            OutputStream p_out, long p_maxLength) 
                                  throws ByteWritingException
  {
    // The bytes written so far; the loop runs until p_maxLength bytes have been written.
    long l_total = 0;
    // Callers use 0-based offsets; Oracle BLOB positions start at 1.
    long l_position = p_startPosition + 1;

    try 
    {
      // Buffer of the preferred byte array size
      byte l_buf[] = new byte[m_preferredByteArraySize];
      // At most the preferred byte array size is read at once
      int l_amountToRead = m_preferredByteArraySize;
      // If preferred size of data to read is less than requested, then
      // resize the amount to read to requested
      if(p_maxLength < m_preferredByteArraySize)
      {
        l_amountToRead = (int)p_maxLength;
      }
      
      int l_length = -1;

      while(l_total < p_maxLength)
      {
        l_length = m_blob.getBytes(l_position, l_amountToRead, l_buf);
    
        p_out.write(l_buf, 0, l_length);
        l_total += l_length;
        l_position += l_length;
        // Determine the amount left to read to satisfy requested amount to be read
        long l_amountLeft = p_maxLength - l_total;
        // If the amount to read exceeds the preferred byte array size, then
        // reset it
        if(l_amountLeft > m_preferredByteArraySize)
        {
          l_amountToRead = m_preferredByteArraySize;
        }
        else // reset it to amount left, smaller than preferred byte array size
        {
          l_amountToRead = (int)l_amountLeft;
        }
      }
      return(l_total);
    }
    catch(SocketException l_se)
    {
      // client dropped connection
      throw new ByteWritingException(l_total, l_se);
    }
    catch(IOException e)
    {
      // Failed writing to the output stream
      throw new ByteWritingException(l_total, e);
    }
    catch(SQLException l_sqe)
    {
      // An error occurred trying to get the data
      throw new ByteWritingException(l_total, l_sqe);
    }
  }

  public int getBytes(long p_position, byte[] p_bytes, int p_arrayPosition, int p_maxLength)
      throws InternalException
  {
    // Shifts the 0-based offset to Oracle's 1-based BLOB position.
    long l_position = p_position + 1;

    try
    {
      /**
       * When p_arrayPosition is not zero, the data is read into a temporary
       * array and then copied into the p_bytes array at that position.
       */
      if (p_arrayPosition != 0) {
        // The driver call fills an array from index 0, so the data is staged here and then copied
        // to the requested offset.
        byte [] l_temp = new byte[p_maxLength];
        int l_return = m_blob.getBytes(l_position, p_maxLength, l_temp);
        System.arraycopy(l_temp, 0, p_bytes, p_arrayPosition, p_maxLength);
        return l_return;
      } else {
        return m_blob.getBytes(l_position, p_maxLength, p_bytes);
      }
    }
    catch (SQLException l_sqe)
    { 
      throw new InternalException("OracleBlob:10", l_sqe);
    }

  }

  public void putBytes(long p_position, byte[] p_bytes) 
      throws InternalException
  {
    // Marks the connection dirty before the write so the change is committed even if setBytes
    // fails partway.
    m_dbcon.setNeedToCommit(true);
    // Shifts the 0-based offset to Oracle's 1-based BLOB position.
    long l_position = p_position + 1;

    try 
    {
      m_blob.setBytes(l_position, p_bytes);
    } 
    catch(SQLException l_sqe) 
    { 
      throw new InternalException("OracleBlob:30", l_sqe);
    }
  }

  public int getPreferredByteArraySize()
  {
    return m_preferredByteArraySize;
  }

  /**
   * This call is a no-op for Oracle.
   */
  public void openBinaryObjectForRead(int p_blobRow)
    throws InternalException 
  {
  }  

  public void openBinaryObjectForWrite(int p_blobRow)
      throws InternalException 
  {
    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;
    try
    {
      try
      {
        // A BLOB must be locked before it can be written, so the row is reselected FOR UPDATE and
        // the locked locator replaces the current one.
        if (!m_blob.isOpen())
        {
          m_dbcon.setNeedToCommit(true);
          l_stmt = m_dbcon.prepareStatement("SELECT DATA FROM XYF_BLOBS WHERE BLOB_ID = ? FOR UPDATE");
          l_stmt.setInt(1, p_blobRow);
          l_rset = l_stmt.executeQuery();
          l_rset.next();

          // The Oracle-specific getBLOB is only on the driver's result set, so the wrapper is
          // unwrapped first.
          m_blob = ((OracleResultSet)((OracleJDBCResultSet)l_rset).getInternalResultSet()).getBLOB(1);
        }
      }
      finally
      {
        if (l_rset != null)
        {
          l_rset.close();
        }

        if (l_stmt != null)
        {
          l_stmt.close();
        }
      }
    }
    catch (SQLException l_sqe)
    {
      throw new InternalException("OracleBlob:192", l_sqe);
    }
  }  

  static 
  {
    ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/dbConnect/oracle/OracleBlob.java,v 51.5 2006/09/06 05:02:23 devuser1 Exp $");
  }


}

/*
 * Before each test, builds a 50000-byte pattern and creates blob record 4001 through
 * BinaryObjectSql. It then writes the pattern in two putBytes calls: 30000 bytes at offset 0 and
 * 20000 bytes at offset 30000. The tests read the content back whole, in part into arrays, from an
 * offset, and through a stream that fails. Everything is rolled back afterwards.
 */
package com.bridelin.common.dbConnect.oracle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.fileSystem.ByteWritingException;
import com.bridelin.fileSystem.sql.oracle.BinaryObjectSql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A blob's content through OracleBlob, on a record made by BinaryObjectSql.
 */
public class OracleBlobTest
{
	private static final int BLOB_ID = 4001;

	private OracleJDBCConnection m_dbcon;
	private DBBinaryObjectStorage m_blob;
	private byte[] m_data = new byte[50000];

	@BeforeEach
	public void writeBlob() throws Exception
	{
		for (int i = 0; i < m_data.length; i++)
		{
			// The cast keeps the low 8 bits, so i = 40 gives 280, which becomes 24.
			m_data[i] = (byte)(i * 7);
		}
		m_dbcon = StandIn.connect();
		BinaryObjectSql l_sql = (BinaryObjectSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.BinaryObject");
		l_sql.createBinaryObject(m_dbcon, BLOB_ID, new Timestamp(System.currentTimeMillis()), 1, "f4001", 2, "t4001");
		m_blob = l_sql.getBlob(m_dbcon, BLOB_ID);
		assertTrue(m_blob instanceof OracleBlob);
		// The blob is opened for writing before any putBytes call.
		m_blob.openBinaryObjectForWrite(BLOB_ID);
		m_blob.putBytes(0, Arrays.copyOfRange(m_data, 0, 30000));
		// The second write starts where the first ended, so the size of 50000 shows the two parts
		// join.
		m_blob.putBytes(30000, Arrays.copyOfRange(m_data, 30000, 50000));
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	@Test
	public void writesAndReadsTheContent() throws Exception
	{
		assertEquals(50000, m_blob.getSize());
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		assertEquals(50000, m_blob.getBytes(0, l_out, 50000));
		assertArrayEquals(m_data, l_out.toByteArray());

		byte[] l_part = new byte[30];
		// Reads 20 bytes from blob offset 100 into array positions 5 to 24 and returns the count
		// read.
		assertEquals(20, m_blob.getBytes(100, l_part, 5, 20));
		assertArrayEquals(Arrays.copyOfRange(m_data, 100, 120), Arrays.copyOfRange(l_part, 5, 25));
		assertEquals(20, m_blob.getBytes(100, l_part, 0, 20));
		assertArrayEquals(Arrays.copyOfRange(m_data, 100, 120), Arrays.copyOfRange(l_part, 0, 20));
	}

	@Test
	public void readsFromAnOffsetInChunksOfThePreferredSize() throws Exception
	{
		// 32000 rounded down to a multiple of the 8132-byte chunk: 3 * 8132.
		assertEquals(24396, m_blob.getPreferredByteArraySize());
		// Passing 40000, which is larger than 32000, leaves 32000 itself rather than rounding down
		// to 0.
		assertEquals(32000, new OracleBlob(null, m_dbcon, 40000).getPreferredByteArraySize());
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		// Reading from offset 1000 covers bytes 1000 to 30999, which crosses the boundary at 30000
		// between the two writes.
		assertEquals(30000, m_blob.getBytes(1000, l_out, 30000));
		assertArrayEquals(Arrays.copyOfRange(m_data, 1000, 31000), l_out.toByteArray());
	}

	@Test
	public void reportsTheBytesWrittenWhenTheStreamFails() throws Exception
	{
		OutputStream l_failsOnSecondWrite = new OutputStream()
		{
			private int m_writes = 0;

			public void write(int p_byte)
			{
			}

			public void write(byte[] p_bytes, int p_offset, int p_length) throws IOException
			{
				// Only array writes are counted; the first succeeds and the second throws.
				if (++m_writes == 2)
				{
					throw new IOException("client gone");
				}
			}
		};
		ByteWritingException l_bwe = assertThrows(ByteWritingException.class, () -> m_blob.getBytes(0, l_failsOnSecondWrite, 50000));
		// 24396 is one preferred-size piece, so the stream receives one write per piece and the
		// exception reports the bytes sent before the failure.
		assertEquals(24396, l_bwe.getBytesWritten());
	}
}

/*
 * Binds text and a timestamp through a prepared statement from the Oracle connection, then reads
 * them back through its result set. The default time zone is switched to New York for the test and
 * put back in finally.
 */
package com.bridelin.common.dbConnect.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The statements and result sets an Oracle connection hands out.
 */
public class OracleStatementTest
{
	private OracleJDBCConnection m_dbcon;

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	@Test
	public void bindsNationalTextAndGMTTimesAndWrapsResultSets() throws Exception
	{
		TimeZone l_zone = TimeZone.getDefault();
		// A zone away from GMT makes storage in GMT distinguishable from storage in local time.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			m_dbcon = StandIn.connect();
			Timestamp l_time = Timestamp.valueOf("2006-12-01 01:01:32");
			PreparedStatement l_stmt = m_dbcon.prepareStatement("INSERT INTO XYF_BLOBS (BLOB_ID, STORAGE_FILENAME, STORAGE_DATE) VALUES (?, ?, ?)");
			assertTrue(l_stmt instanceof OracleJDBCPreparedStatement);
			l_stmt.setInt(1, 3001);
			((JDBCPreparedStatement)l_stmt).setUTF8String(2, "Grüße € ☃");
			l_stmt.setTimestamp(3, l_time);
			l_stmt.executeUpdate();
			l_stmt.close();

			l_stmt = m_dbcon.prepareStatement("SELECT STORAGE_FILENAME, STORAGE_DATE, TO_CHAR(STORAGE_DATE, 'YYYY-MM-DD HH24:MI:SS') FROM XYF_BLOBS WHERE BLOB_ID = ?");
			l_stmt.setInt(1, 3001);
			ResultSet l_rset = l_stmt.executeQuery();
			assertTrue(l_rset instanceof OracleJDBCResultSet);
			assertTrue(l_rset.next());
			assertEquals("Grüße € ☃", l_rset.getString(1));
			// Reading by index and by name both convert back to local time, so both equal the
			// bound value.
			assertEquals(l_time, l_rset.getTimestamp(2));
			assertEquals(l_time, l_rset.getTimestamp("STORAGE_DATE"));
			// Stored as the time in GMT: 01:01:32 New York is 06:01:32 GMT.
			assertEquals("2006-12-01 06:01:32", l_rset.getString(3));
			l_stmt.close();
		}
		finally
		{
			TimeZone.setDefault(l_zone);
		}
	}
}

/*
 * Checks what the Oracle connection's constructor and setters leave on the driver connection it
 * wraps. Each test opens its own connection through StandIn, and the tests read the wrapped
 * connection and the cache flag directly.
 */
package com.bridelin.common.dbConnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.Connection;

import oracle.jdbc.OracleConnection;

import org.junit.jupiter.api.Test;

/**
 * Connecting, in this package to see the driver connection the Oracle class set up.
 */
public class OracleConnectTest
{
	@Test
	public void connectsWithAutoCommitOffAndTheFallbackChunkSize() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		// The constructor turns auto-commit off, so work stays uncommitted until a commit or
		// rollback.
		assertFalse(l_dbcon.m_conn.getAutoCommit());
		// The stand-in has no DBMS_LOB, so the chunk size query fails and 8132 is kept.
		assertEquals(8132, l_dbcon.getChunkSize());
		String l_serverVersion = StandIn.value(l_dbcon, "SELECT VERSION() FROM DUAL");
		// The expected major version is the server's VERSION() text up to its first dot, so
		// "12.3.4" gives 12.
		assertEquals(Integer.parseInt(l_serverVersion.substring(0, l_serverVersion.indexOf('.'))), l_dbcon.getMajorVersion());
		assertEquals("XYF_FULL_TEXT_SEARCH_TEMP", l_dbcon.initializeTemporaryTable("ANY", 7));
	}

	@Test
	public void readsTheVersionOncePerURL() throws Exception
	{
		// The suffixes only make distinct URLs; the version is read once per URL.
		OracleJDBCConnection l_first = StandIn.connect("&connectTimeout=5001");
		int l_version = l_first.getMajorVersion();
		try
		{
			StandIn.execute(l_first, "CREATE OR REPLACE VIEW V$VERSION AS SELECT 'Oracle Database Release 8.1.7.0.0 - Production' AS BANNER FROM DUAL");
			// The same URL keeps the version read before the view changed, while a new URL reads 8
			// from the changed banner.
			assertEquals(l_version, StandIn.connect("&connectTimeout=5001").getMajorVersion());
			assertEquals(8, StandIn.connect("&connectTimeout=5002").getMajorVersion());
		}
		finally
		{
			// Puts back a view built from VERSION(), which the version check in the first test
			// depends on.
			StandIn.execute(l_first, "CREATE OR REPLACE VIEW V$VERSION AS SELECT 'Oracle stand-in Release ' || VERSION() || ' - MariaDB' AS BANNER FROM DUAL");
		}
	}

	@Test
	public void turnsOracleImplicitStatementCacheOnAndOff() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		OracleConnection l_conn = (OracleConnection)l_dbcon.m_conn;
		l_dbcon.setStatementCacheEnabled(true);
		// Turning the cache on sets the driver's implicit caching with 100 statements, yet
		// m_statementCacheEnabled stays false.
		assertTrue(l_conn.getImplicitCachingEnabled());
		assertEquals(100, l_conn.getStatementCacheSize());
		assertFalse(l_dbcon.m_statementCacheEnabled);
		l_dbcon.setStatementCacheEnabled(false);
		assertFalse(l_conn.getImplicitCachingEnabled());
		assertEquals(0, l_conn.getStatementCacheSize());
	}

	@Test
	public void keepsTheIsolationLevelForTheTwoOracleLacks() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		l_dbcon.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		// The driver is not asked for read uncommitted or repeatable read, so serializable stays
		// in force after each of them.
		l_dbcon.setTransactionIsolation(JDBCConnection.TRANSACTION_READ_UNCOMMITTED);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, l_dbcon.m_conn.getTransactionIsolation());
		l_dbcon.setTransactionIsolation(JDBCConnection.TRANSACTION_REPEATABLE_READ);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, l_dbcon.m_conn.getTransactionIsolation());
		l_dbcon.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, l_dbcon.m_conn.getTransactionIsolation());
	}
}

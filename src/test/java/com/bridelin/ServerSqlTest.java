/*
 * Tests the Oracle SQL classes that sqlClassLookup hands out by running each against rows the test
 * inserts first. The rows are read back through the StandIn helpers and compared in their string
 * form. A new connection is opened before each test, and rollback after it discards that
 * connection's uncommitted work. The time test also swaps System.err and the static
 * ParameterMaster.SERVER_INSTANCE, and puts both back in a finally block.
 */
package com.bridelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.common.ParameterMaster;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.common.dbConnect.sql.oracle.JDBCConnectionPoolSql;
import com.bridelin.common.sql.oracle.ParameterMasterSql;
import com.bridelin.storageServer.admin.sql.oracle.RecoveryManagerSql;
import com.bridelin.storageServer.notification.sql.oracle.SubscriptionManagerSql;
import com.bridelin.storageServer.permissions.sql.oracle.AccessControlTemplateSql;
import com.bridelin.storageServer.recordsManagement.reports.sql.oracle.TotalNumberOfRecordsReportSql;
import com.bridelin.util.api.sql.oracle.DigestAuthenticatorSql;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Subscriptions, ACL templates, recovery files, the records report, digest nonces,
 * the database time and connection pools.
 */
public class ServerSqlTest
{
	/**
	 * Replaced before every test, so no test sees another test's uncommitted rows on it.
	 */
	private OracleJDBCConnection m_dbcon;

	@BeforeEach
	public void connect() throws Exception
	{
		m_dbcon = StandIn.connect();
	}

	/**
	 * Drops what the test left uncommitted, so the fixed ids the tests insert are not still there
	 * for later tests.
	 */
	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	@Test
	public void subscriptionsSetAndClearTheFileFlag() throws Exception
	{
		// The lookup is keyed by the server-side class name, and its result is cast to the Oracle
		// subclass imported above.
		SubscriptionManagerSql l_sql = (SubscriptionManagerSql)m_dbcon.sqlClassLookup("com.bridelin.storageServer.notification.SubscriptionManager");
		// The file starts with 'N', so the 'Y' checked afterwards can only have come from
		// addSubscription.
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, HAS_SUBSCRIPTIONS) VALUES (19001, 'N')");
		l_sql.addSubscription(m_dbcon, 19101, 2, 40, 19001, "update", "mail", "daily", Timestamp.valueOf("2030-01-01 00:00:00"));
		// The second subscription passes a null Timestamp, which the read-back row shows as null.
		l_sql.addSubscription(m_dbcon, 19102, 2, 41, 19001, "delete", "mail", "none", null);
		// Each argument lands in its own column in call order, and the rows are sorted by the
		// first column, 19101 before 19102.
		assertEquals("[[19101, 2, 40, 19001, update, mail, daily, 2030-01-01 00:00:00], [19102, 2, 41, 19001, delete, mail, none, null]]",
				StandIn.rows(m_dbcon, "SELECT * FROM XYF_SUBSCRIPTIONS WHERE FILE_ID = 19001 ORDER BY 1").toString());
		assertEquals("Y", StandIn.value(m_dbcon, "SELECT HAS_SUBSCRIPTIONS FROM XYF_FILES WHERE FILE_ID = 19001"));
		// Removes both rows and must also put the flag back to 'N'.
		l_sql.deleteAllForFile(m_dbcon, 19001);
		assertEquals("[]", StandIn.rows(m_dbcon, "SELECT * FROM XYF_SUBSCRIPTIONS WHERE FILE_ID = 19001").toString());
		assertEquals("N", StandIn.value(m_dbcon, "SELECT HAS_SUBSCRIPTIONS FROM XYF_FILES WHERE FILE_ID = 19001"));
	}

	@Test
	public void deletesATemplateWithItsAces() throws Exception
	{
		AccessControlTemplateSql l_sql = (AccessControlTemplateSql)m_dbcon.sqlClassLookup("com.bridelin.storageServer.permissions.AccessControlTemplateImpl");
		// Two templates with three ACEs, two of which belong to 20001.
		StandIn.execute(m_dbcon, "INSERT INTO XY_ACL_TEMPLATES VALUES (20001, 'a'), (20002, 'b')");
		StandIn.execute(m_dbcon, "INSERT INTO XY_TEMPLATE_ACES VALUES (20001, 1), (20001, 2), (20002, 1)");
		l_sql.delete(m_dbcon, 20001);
		// The join hides any ACE rows whose template row is gone, so the next assertion counts
		// 20001's ACEs directly.
		assertEquals("[[20002, 1]]", StandIn.rows(m_dbcon, "SELECT A.TEMPLATE_ID, COUNT(*) FROM XY_ACL_TEMPLATES A, XY_TEMPLATE_ACES E " +
				"WHERE E.TEMPLATE_ID = A.TEMPLATE_ID AND A.TEMPLATE_ID > 20000 GROUP BY A.TEMPLATE_ID").toString());
		assertEquals("0", StandIn.value(m_dbcon, "SELECT COUNT(*) FROM XY_TEMPLATE_ACES WHERE TEMPLATE_ID = 20001"));
	}

	@Test
	public void listsALocationsFilesButThoseBeingDeleted() throws Exception
	{
		RecoveryManagerSql l_sql = (RecoveryManagerSql)m_dbcon.sqlClassLookup("com.bridelin.storageServer.admin.api.RecoveryManager");
		// Three blobs sit at location 5, and 21004 at location 6 checks that other locations are
		// left out.
		StandIn.execute(m_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, STORAGE_STATE, STORAGE_LOCATION, STORAGE_FILENAME) VALUES " +
				"(21003, 20, 5, 'c'), (21002, 70, 5, 'b'), (21001, 40, 5, 'a'), (21004, 20, 6, 'd')");
		// The row with STORAGE_STATE 70 must be missing, while states 20 and 40 are listed, with a
		// before c even though c was inserted first.
		assertEquals("[[a], [c]]", StandIn.read(l_sql.getDBFiles(m_dbcon, 5)));
	}

	@Test
	public void countsTheRecordFilesUnderTheRoot() throws Exception
	{
		TotalNumberOfRecordsReportSql l_sql = (TotalNumberOfRecordsReportSql)m_dbcon.sqlClassLookup(
				"com.bridelin.storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl");
		// id, type, path, server, document class, value position: only 22001 and 22002 are records.
		Object[][] l_files = { { 22001, "F", "/rm/a", 3, 1, 0 }, { 22002, "F", "/rm/b/c", 3, 3, 0 }, { 22003, "F", "/rm/d", 3, 9, 0 },
			{ 22004, "D", "/rm/e", 3, 1, 0 }, { 22005, "F", "/rm/f", 3, 1, 1 }, { 22006, "F", "/x/g", 3, 1, 0 }, { 22007, "F", "/rm/h", 4, 1, 0 } };
		// Each excluded file differs from 22001 in exactly one field, so each one tests one
		// condition: 22003 its value 9, 22004 its type D, 22005 value position 1, 22006 a path
		// outside /rm, and 22007 server 4.
		for (Object[] l_file : l_files)
		{
			// Every file gets three rows: its XYF_FILES row, its URL row, and one numeric property
			// under definition 7 with owner type 0.
			StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE) VALUES (?, ?)", l_file[0], l_file[1]);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, VIRTUAL_SERVER) VALUES (?, ?, ?)", l_file[0], l_file[2], l_file[3]);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID, PROPERTY_DEFINITION_ID, NUMBER_VALUE, " +
					"VALUE_POSITION) VALUES (0, ?, 7, ?, ?)", l_file[0], l_file[4], l_file[5]);
		}
		// Server 3, root /rm and definition 7 match the inserts, and 1, 2, 3 are the values
		// counted, so the count is 2.
		assertEquals("[[2]]", StandIn.read(l_sql.getTotalNumberOfRecords(m_dbcon, 3, "/rm", 7, 1, 2, 3)));
	}

	@Test
	public void storesANonceAndPurgesThoseOlderThanFourMinutes() throws Exception
	{
		DigestAuthenticatorSql l_sql = (DigestAuthenticatorSql)m_dbcon.sqlClassLookup("com.bridelin.util.api.DigestAuthenticator");
		long l_now = System.currentTimeMillis();
		// The two nonces are 300000 ms (5 minutes) and 60000 ms (1 minute) old, one on each side
		// of the four-minute limit.
		StandIn.execute(m_dbcon, "INSERT INTO XY_NONCES VALUES (?, 'ip', 'old'), (?, 'ip', 'recent')", l_now - 300000, l_now - 60000);
		l_sql.setNonce(l_now, "10.0.0.1", "new", m_dbcon);
		// The five-minute nonce is gone, the one-minute nonce stays, and the new one is added; the
		// rows are sorted by nonce text.
		assertEquals("[[new], [recent]]", StandIn.rows(m_dbcon, "SELECT NONCE FROM XY_NONCES ORDER BY 1").toString());
	}

	/**
	 * Opens a connection that reports p_majorVersion, whatever the database says.
	 */
	private OracleJDBCConnection connectToVersion(int p_majorVersion) throws Exception
	{
		Properties l_settings = StandIn.settings();
		OracleJDBCConnection l_dbcon = new OracleJDBCConnection("test", 1, l_settings.getProperty("url"), l_settings.getProperty("user"),
				l_settings.getProperty("password"))
		{
			{
				// An instance initializer runs after the superclass constructor, so this overrides
				// whatever version the constructor read.
				m_majorVersion = p_majorVersion;
			}
		};
		// Ends the transaction that the constructor's queries began.
		l_dbcon.rollback();
		return l_dbcon;
	}

	/**
	 * Runs getCurrentTimeFromDatabaseServer on a connection reporting p_majorVersion, asserts that
	 * it returns null, and returns everything written to System.err meanwhile.
	 */
	private String timeWarning(int p_majorVersion, boolean p_serverInstance) throws Exception
	{
		ParameterMasterSql l_sql = (ParameterMasterSql)m_dbcon.sqlClassLookup("com.bridelin.common.ParameterMaster");
		PrintStream l_err = System.err;
		ByteArrayOutputStream l_log = new ByteArrayOutputStream();
		// XSSLog prints through System.err, which is read at each call, so the redirect captures
		// its lines; autoflush pushes them into the buffer.
		System.setErr(new PrintStream(l_log, true));
		ParameterMaster.SERVER_INSTANCE = p_serverInstance;
		try
		{
			assertNull(l_sql.getCurrentTimeFromDatabaseServer(connectToVersion(p_majorVersion)));
		}
		finally
		{
			// Resetting in finally keeps a failed assertion from leaving the flag set, or
			// System.err captured, for later tests.
			ParameterMaster.SERVER_INSTANCE = false;
			System.setErr(l_err);
		}
		return l_log.toString();
	}

	@Test
	public void givesTheDatabaseTimeFromVersionNine() throws Exception
	{
		ParameterMasterSql l_sql = (ParameterMasterSql)m_dbcon.sqlClassLookup("com.bridelin.common.ParameterMaster");
		// From version 9 a row comes back, and its timestamp must be within 60000 ms of the local
		// clock.
		JDBCResultSetWrapper l_wrapper = l_sql.getCurrentTimeFromDatabaseServer(connectToVersion(9));
		l_wrapper.next();
		assertTrue(Math.abs(l_wrapper.getResultSet().getTimestamp(1).getTime() - System.currentTimeMillis()) < 60000);
		l_wrapper.close();

		// Below version 9 the result is null, and the warning is written only when SERVER_INSTANCE
		// is set.
		assertEquals("", timeWarning(8, false));
		assertTrue(timeWarning(8, true).contains("ParameterMasterSql:73: WARNING:"));
		assertTrue(timeWarning(8, true).contains("running Oracle 8"));
		// Version 0 is reported as "(unknown)" rather than as a number.
		assertTrue(timeWarning(0, true).contains("running Oracle (unknown)"));
	}

	@Test
	public void storesAPoolWithNoPasswordForAMissingOne() throws Exception
	{
		JDBCConnectionPoolSql l_sql = (JDBCConnectionPoolSql)m_dbcon.sqlClassLookup("com.bridelin.common.dbConnect.JDBCConnectionPool");
		// Pools p0, p1 and p2 get a real, an empty and a null password respectively.
		String[] l_passwords = { "secret", "", null };
		for (int i = 0; i < l_passwords.length; i++)
		{
			l_sql.createJDBCConnectionPool(m_dbcon, "p" + i, "type", "user", l_passwords[i], "oracle", "Driver", "jdbc:x", 1, 2, 3, 4, 5, 6, 7, 8, "Pool", "Filter");
		}
		assertEquals("[[p0, type, user, secret, oracle, Driver, jdbc:x, 1, 2, 3, 4, 5, 6, 7, 8, Pool, Filter]]",
				StandIn.rows(m_dbcon, "SELECT * FROM XY_JDBC_CONNECTION_POOLS WHERE NAME = 'p0'").toString());
		// Both the empty and the null password end up as a null DB_PASSWORD.
		assertEquals("[[null], [null]]", StandIn.rows(m_dbcon, "SELECT DB_PASSWORD FROM XY_JDBC_CONNECTION_POOLS WHERE NAME IN ('p1', 'p2')").toString());
	}
}

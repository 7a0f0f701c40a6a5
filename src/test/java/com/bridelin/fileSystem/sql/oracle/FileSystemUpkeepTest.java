/*
 * Runs the upkeep SQL for directory sizes, bandwidth and locks against rows each test inserts,
 * then reads the tables back to check the effect. Every test gets its own connection from
 * StandIn.connect. Tests that commit keep their ids in 12000–12999 for files and 13000–13999 for
 * bandwidth rows, so cleanUp can delete exactly those after rolling back whatever is still open.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.installer.databases.oracle.OracleCleanup;
import com.bridelin.security.sql.oracle.ContextImplSql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Directory sizes, bandwidth and expired locks. Some of these commit, so their
 * rows are removed after each test.
 */
public class FileSystemUpkeepTest
{
	private OracleJDBCConnection m_dbcon;

	@BeforeEach
	public void connect() throws Exception
	{
		m_dbcon = StandIn.connect();
	}

	@AfterEach
	public void cleanUp() throws Exception
	{
		// Rolling back first drops any uncommitted rows, so the deletes below only meet committed
		// ones; the final commit makes the removal last.
		m_dbcon.rollback();
		StandIn.execute(m_dbcon, "DELETE FROM XYF_FILES WHERE FILE_ID BETWEEN 12000 AND 12999");
		StandIn.execute(m_dbcon, "DELETE FROM XYF_URLS WHERE FILE_ID BETWEEN 12000 AND 12999");
		StandIn.execute(m_dbcon, "DELETE FROM XYF_SIZE_OFFSET WHERE FILE_ID BETWEEN 12000 AND 12999");
		StandIn.execute(m_dbcon, "DELETE FROM XYF_BANDWIDTH_USAGE WHERE BANDWIDTH_ID BETWEEN 13000 AND 13999");
		m_dbcon.commit();
	}

	private String sizes() throws Exception
	{
		// Lists only directories ('D') in the test id range, as [[id, size], ...] in id order.
		return StandIn.rows(m_dbcon, "SELECT FILE_ID, FILE_SIZE FROM XYF_FILES WHERE FILE_ID BETWEEN 12000 AND 12999 AND FILE_TYPE_CODE = 'D' ORDER BY 1").toString();
	}

	@Test
	public void appliesEachCommittedSizeOffset() throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, FILE_SIZE) VALUES (12001, 'D', 100), (12002, 'D', 5)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_SIZE_OFFSET VALUES (1201, 12001, 10), (1202, 12002, -3), (1203, 12001, 7)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_SIZE_OFFSET_COMMITTED VALUES (1201, 12001, 10), (1202, 12002, -3)");
		// Committed, so these rows outlive a rollback and must be removed by cleanUp.
		m_dbcon.commit();
		((DirectorySizeManagerThreadSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.DirectorySizeManagerThread")).applyCommitted(m_dbcon);
		// Only offsets listed as committed count. 12001 gets 100 + 10 = 110 while the uncommitted
		// 1203 (+7) is ignored, and 12002 gets 5 - 3 = 2.
		assertEquals("[[12001, 110], [12002, 2]]", sizes());
		// The applied offsets 1201 and 1202 are deleted; 1203 stays for a later pass.
		assertEquals("[[1203]]", StandIn.rows(m_dbcon, "SELECT OFFSET_ID FROM XYF_SIZE_OFFSET WHERE FILE_ID BETWEEN 12000 AND 12999").toString());
		// Counts over the whole table, so the committed list must be left empty.
		assertEquals("0", StandIn.value(m_dbcon, "SELECT COUNT(*) FROM XYF_SIZE_OFFSET_COMMITTED"));
	}

	@Test
	public void resetsQuotaDirectoriesToTheFilesBelowThem() throws Exception
	{
		// Each entry holds id, type, path, quota and size; quota is null for 12104 and for the
		// files.
		String[][] l_entries = { { "12101", "D", "/r", "1000", "0" }, { "12102", "F", "/r/f1", null, "30" }, { "12103", "F", "/r/s/f2", null, "12" },
			{ "12104", "D", "/r/s", null, "999" }, { "12105", "F", "/rX/f", null, "500" }, { "12106", "D", "/r_", "5", "77" } };
		for (String[] l_entry : l_entries)
		{
			StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, QUOTA, FILE_SIZE) VALUES (?, ?, ?, ?)", l_entry[0], l_entry[1], l_entry[3], l_entry[4]);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, VIRTUAL_SERVER) VALUES (?, ?, 3)", l_entry[0], l_entry[2]);
		}
		// resetDirectorySizes works on a second connection, which can see only committed rows.
		m_dbcon.commit();
		Properties l_settings = StandIn.settings();
		Connection l_conn = DriverManager.getConnection(l_settings.getProperty("url"), l_settings.getProperty("user"), l_settings.getProperty("password"));
		OracleCleanup.resetDirectorySizes(l_conn);
		l_conn.close();
		// /r has a quota and becomes 30 + 12 = 42: both files under it count, even the nested
		// /r/s/f2, but not the subdirectory's own 999, nor /rX/f, whose path only starts with
		// "/r". /r/s has no quota and keeps 999. /r_ drops to 0, so the underscore is matched
		// literally; read as a wildcard it would have taken in /rX/f's 500.
		assertEquals("[[12101, 42], [12104, 999], [12106, 0]]", sizes());
	}

	private String bandwidthRow(ContextImplSql p_sql) throws Exception
	{
		// Returns the row that isBandwidthAvailable selects for path /t/s/x/y on virtual server 3.
		return StandIn.read(p_sql.isBandwidthAvailable(m_dbcon, "/t", "/t/s", "/t/s/x/y", 3));
	}

	@Test
	public void countsBandwidthOnTheNearestDirectoryRow() throws Exception
	{
		ContextImplSql l_sql = (ContextImplSql)m_dbcon.sqlClassLookup("com.bridelin.security.ContextImpl");
		String l_insert = "INSERT INTO XYF_BANDWIDTH_USAGE VALUES (?, ?, ?, TIMESTAMP'2026-01-01 00:00:00', 5, 50, ?)";
		// The last value marks each row in the output. "/" is on virtual server 0, so it never
		// matches server 3.
		StandIn.execute(m_dbcon, l_insert, 13001, "/", 0, 1);
		StandIn.execute(m_dbcon, l_insert, 13002, "/t", 3, 2);
		// With only "/" and "/t" present, the /t row (marker 2) is chosen.
		assertEquals("[[2026-01-01 00:00:00, 5, 50, 2]]", bandwidthRow(l_sql));
		StandIn.execute(m_dbcon, l_insert, 13003, "/t/s/x", 3, 3);
		StandIn.execute(m_dbcon, l_insert, 13004, "/t/s/x", 4, 4);
		// The deeper /t/s/x row on server 3 (marker 3) now wins over /t, and its twin on server 4
		// is ignored.
		assertEquals("[[2026-01-01 00:00:00, 5, 50, 3]]", bandwidthRow(l_sql));

		// The stand-in has no Oracle DATE arithmetic: PERIOD_START + interval/24 never lies before
		// the time here, so only the branch that adds to the current period runs, and the rollover
		// to a new period cannot be shown.
		BandwidthUsedListenerSql l_listener = (BandwidthUsedListenerSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.BandwidthUsedListener");
		l_listener.fileSystemBandwidth(m_dbcon, Timestamp.valueOf("2026-01-01 01:00:00"), 24, 100, 3, "/t", "/t/s", "/t/s/x/y");
		// Both counters of the chosen row grow by the 100 bytes, 5 + 100 = 105 and 50 + 100 = 150,
		// and the period start stays as it was.
		assertEquals("[[2026-01-01 00:00:00, 105, 150, 3]]", bandwidthRow(l_sql));

		// CAST(? AS DATE) keeps only the day on the stand-in.
		l_sql.resetBandwidthPeriodStart(m_dbcon, Timestamp.valueOf("2026-02-03 00:00:00"), 3, "/t", "/t/s", "/t/s/x/y");
		// The reset sets the period start and zeroes only the period counter; the running total of
		// 150 is kept.
		assertEquals("[[2026-02-03 00:00:00, 0, 150, 3]]", bandwidthRow(l_sql));
		// The other rows still hold 5, so neither the usage call nor the reset touched anything
		// but the nearest row.
		assertEquals("[[5], [5], [5]]", StandIn.rows(m_dbcon, "SELECT BYTES_THIS_PERIOD FROM XYF_BANDWIDTH_USAGE WHERE BANDWIDTH_ID IN (13001, 13002, 13004)").toString());
	}

	@Test
	public void claimsAnExpiredLockOnly() throws Exception
	{
		LockSql l_sql = (LockSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.Lock");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_LOCKS VALUES (14001, TIMESTAMP'2020-01-01 00:00:00'), (14002, TIMESTAMP'2030-01-01 00:00:00')");
		Timestamp l_now = Timestamp.valueOf("2025-01-01 00:00:00");
		// Expiry is compared with the l_now passed in: 14001 expired before it and 14002 expires
		// after it.
		assertEquals("[[14001]]", StandIn.read(l_sql.getExpiredLock(m_dbcon, l_now)));
		StandIn.execute(m_dbcon, "DELETE FROM XYF_LOCKS WHERE LOCK_ID = 14001");
		// Once 14001 is gone, the unexpired 14002 is still not offered, so the result is empty.
		assertEquals("[]", StandIn.read(l_sql.getExpiredLock(m_dbcon, l_now)));
	}
}

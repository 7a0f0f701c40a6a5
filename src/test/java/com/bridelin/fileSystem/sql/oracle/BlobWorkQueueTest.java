/*
 * Checks the row-claiming queries of BinaryObjectSql on XYF_BLOBS. Each queue is given rows in a
 * foreign state and, for stalled queues, rows newer than the cutoff; it must pass them over and
 * then claim exactly one of two old rows in its own states. Further tests cover the delete,
 * recovery and migration queues and the two probes, which answer with one row whose first value is
 * -1. The blob helper inserts rows, claimed reads and closes each result, and everything is rolled
 * back after each test.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The work queues of XYF_BLOBS, each claiming one row of its own states, and the probes.
 */
public class BlobWorkQueueTest
{
	private static final Timestamp OLD = Timestamp.valueOf("2020-01-01 00:00:00");
	private static final Timestamp CUTOFF = Timestamp.valueOf("2021-01-01 00:00:00");
	private static final Timestamp NEW = Timestamp.valueOf("2022-01-01 00:00:00");

	private OracleJDBCConnection m_dbcon;
	private BinaryObjectSql m_sql;

	/**
	 * Lets each claim query be handed to assertClaims as a lambda.
	 */
	private interface Queue
	{
		JDBCResultSetWrapper claim() throws Exception;
	}

	@BeforeEach
	public void lookUp() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_sql = (BinaryObjectSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.BinaryObject");
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	/**
	 * STORAGE_DATE and VIRUSSCAN_DATE both take p_date, so a null date leaves both unset;
	 * REF_COUNT is always 1.
	 */
	private void blob(int p_blobID, int p_storageState, String p_blobState, Timestamp p_date, int p_location) throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_STATE, STORAGE_STATE, STORAGE_DATE, VIRUSSCAN_DATE, " +
				"STORAGE_LOCATION) VALUES (?, 1, ?, ?, ?, ?, ?)", p_blobID, p_blobState, p_storageState, p_date, p_date, p_location);
	}

	private String claimed(JDBCResultSetWrapper p_wrapper) throws Exception
	{
		// All rows are read before the wrapper is closed; two rows would show as 2 row, so an
		// expected 1 row proves a single claim.
		List<List<String>> l_rows = StandIn.rows(p_wrapper.getResultSet());
		p_wrapper.close();
		return l_rows.isEmpty() ? "none" : l_rows.size() + " row, " + l_rows.get(0).get(0);
	}

	/**
	 * With a row in state 999 and, when p_stalled, a new row of each of p_states, p_queue claims
	 * nothing; with two old rows of p_states added, it claims one of them.
	 */
	private void assertClaims(int[] p_states, boolean p_stalled, Queue p_queue) throws Exception
	{
		// State 999 belongs to no queue, so this old row must never be claimed.
		blob(6999, 999, null, OLD, 1);
		for (int i = 0; p_stalled && i < p_states.length; i++)
		{
			// Dated NEW, after CUTOFF, so a stalled queue must skip these rows of its own states.
			blob(6100 + i, p_states[i], null, NEW, 1);
		}
		assertEquals("none", claimed(p_queue.claim()), "states " + p_states[0]);
		// The two old rows cover the first and last states of the list, and either may come back.
		blob(6001, p_states[p_states.length - 1], null, OLD, 1);
		blob(6002, p_states[0], null, OLD, 1);
		String l_claimed = claimed(p_queue.claim());
		assertEquals(true, l_claimed.equals("1 row, 6001") || l_claimed.equals("1 row, 6002"), "states " + p_states[0] + ": " + l_claimed);
		// Removes this call's rows so the next queue starts without them and the same IDs can be
		// inserted again.
		m_dbcon.rollback();
	}

	@Test
	public void eachQueueClaimsOneRowOfItsStates() throws Exception
	{
		assertClaims(new int[] { 20 }, false, () -> m_sql.getBinaryObjectForDuplicateCheckNew(m_dbcon));
		assertClaims(new int[] { 30 }, true, () -> m_sql.getBinaryObjectForDuplicateCheckStalled(m_dbcon, CUTOFF));
		assertClaims(new int[] { 40 }, false, () -> m_sql.getBinaryObjectForVirusScanNew(m_dbcon));
		assertClaims(new int[] { 45 }, true, () -> m_sql.getBinaryObjectForVirusScanStalled(m_dbcon, CUTOFF));
		// Two-state queues such as this one get one old row of each state.
		assertClaims(new int[] { 48, 60 }, true, () -> m_sql.getBinaryObjectForVirusRescanNew(m_dbcon, CUTOFF));
		assertClaims(new int[] { 43, 44 }, true, () -> m_sql.getBinaryObjectForVirusRescanStalled(m_dbcon, CUTOFF));
		assertClaims(new int[] { 70 }, true, () -> m_sql.getBinaryObjectsToDeleteStalled(m_dbcon, CUTOFF));
		assertClaims(new int[] { 48 }, true, () -> m_sql.getTemporaryDataToDelete(m_dbcon, CUTOFF));
		assertClaims(new int[] { 50 }, true, () -> m_sql.getTemporaryDataToDeleteStalled(m_dbcon, CUTOFF));
		assertClaims(new int[] { 80, 90, 100, 110, 120, 130, 140 }, true, () -> m_sql.getBinaryObjectFailedFromOtherThreads(m_dbcon, CUTOFF));
	}

	@Test
	public void rescanTakesRowsNeverScanned() throws Exception
	{
		// A state-60 row with no dates set at all is still taken by the rescan queue.
		blob(6011, 60, null, null, 1);
		assertEquals("1 row, 6011", claimed(m_sql.getBinaryObjectForVirusRescanNew(m_dbcon, CUTOFF)));
	}

	@Test
	public void deleteQueueTakesDeletedStateSixtyOrCancelledRows() throws Exception
	{
		blob(6021, 60, null, OLD, 1);
		blob(6022, 20, "D", OLD, 1);
		// Neither state 60 alone nor BLOB_STATE D alone is enough; 6023 has both.
		assertEquals("none", claimed(m_sql.getBinaryObjectsToDelete(m_dbcon)));
		blob(6023, 60, "D", OLD, 1);
		assertEquals("1 row, 6023", claimed(m_sql.getBinaryObjectsToDelete(m_dbcon)));
		// BLOB_STATE X takes 6023 out of the queue, so the next claim can only return 6024.
		StandIn.execute(m_dbcon, "UPDATE XYF_BLOBS SET BLOB_STATE = 'X' WHERE BLOB_ID = 6023");
		blob(6024, 10, "C", OLD, 1);
		assertEquals("1 row, 6024", claimed(m_sql.getBinaryObjectsToDelete(m_dbcon)));
	}

	@Test
	public void recoveryTakesStoredRowsWithARecoverDate() throws Exception
	{
		blob(6031, 20, null, OLD, 1);
		blob(6032, 60, null, OLD, 1);
		StandIn.execute(m_dbcon, "UPDATE XYF_BLOBS SET RECOVER_DATE = ? WHERE BLOB_ID = 6032", OLD);
		// The claim wants a RECOVER_DATE on a state-20 row and skips 6032, yet the probe already
		// reports a row for it.
		assertEquals("none", claimed(m_sql.getBinaryObjectForRecovery(m_dbcon)));
		assertEquals("1 row, -1", claimed(m_sql.areBinaryObjectsRecoverable(m_dbcon)));
		StandIn.execute(m_dbcon, "UPDATE XYF_BLOBS SET RECOVER_DATE = ? WHERE BLOB_ID = 6031", OLD);
		assertEquals("1 row, 6031", claimed(m_sql.getBinaryObjectForRecovery(m_dbcon)));
	}

	@Test
	public void migrationTakesLiveRowsStoredElsewhere() throws Exception
	{
		// After the rollback of earlier tests this test has inserted nothing, so the probe returns
		// no row.
		assertEquals("none", claimed(m_sql.areBinaryObjectsRecoverable(m_dbcon)));
		blob(6041, 20, null, OLD, 2);
		blob(6042, 20, "D", OLD, 3);
		blob(6043, 70, null, OLD, 3);
		// 6041 is already at location 2, 6042 has BLOB_STATE D and 6043 is in state 70, so neither
		// the probe nor the claim finds work for location 2.
		assertEquals("none", claimed(m_sql.areBinaryObjectsMigratable(m_dbcon, 2)));
		assertEquals("none", claimed(m_sql.getBinaryObjectForMigration(m_dbcon, 2)));
		assertEquals("1 row, -1", claimed(m_sql.areBinaryObjectsMigratable(m_dbcon, 3)));
		assertEquals("1 row, 6041", claimed(m_sql.getBinaryObjectForMigration(m_dbcon, 3)));
		blob(6044, 10, null, OLD, 3);
		// A state-10 row at location 3 is seen by the probe for location 2 but is not claimed.
		assertEquals("none", claimed(m_sql.getBinaryObjectForMigration(m_dbcon, 2)));
		assertEquals("1 row, -1", claimed(m_sql.areBinaryObjectsMigratable(m_dbcon, 2)));
	}
}

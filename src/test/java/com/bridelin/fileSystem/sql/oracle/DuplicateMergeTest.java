/*
 * Checks that binaryObjectsEqual, given duplicate blob 7001 and kept blob 7002 with the same
 * digest, moves every file version of 7001 onto 7002 and retires 7001. The connection is opened
 * inside the test, and its changes are rolled back after it.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Merging a duplicate blob into the one kept.
 */
public class DuplicateMergeTest
{
	private OracleJDBCConnection m_dbcon;

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	@Test
	public void movesTheVersionsAndReferencesToTheKeptBlob() throws Exception
	{
		m_dbcon = StandIn.connect();
		BinaryObjectSql l_sql = (BinaryObjectSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.BinaryObject");
		// 7001 has two references and 7002 has three, matching the version rows inserted below.
		StandIn.execute(m_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_STATE, STORAGE_STATE, DIGEST) VALUES (7001, 2, NULL, 30, 'd1')");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_STATE, STORAGE_STATE, DIGEST) VALUES (7002, 3, 'X', 60, 'd1')");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID) VALUES (7101)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID) VALUES (7201, 7101, 1, 7001)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID) VALUES (7202, 7101, 2, 7001)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID) VALUES (7203, 7101, 3, 7002)");

		l_sql.binaryObjectsEqual(m_dbcon, 7001, 7002);

		assertEquals("[[7201, 7002], [7202, 7002], [7203, 7002]]",
				StandIn.rows(m_dbcon, "SELECT FILE_VERSION_ID, BLOB_ID FROM XYF_FILE_VERSIONS WHERE FILE_ID = 7101 ORDER BY 1").toString());
		// 7002's REF_COUNT becomes 3 + 2 = 5 and its X BLOB_STATE is cleared, while 7001 drops to
		// 0 references, BLOB_STATE C, storage state 40 and no digest.
		assertEquals("[[7001, 0, C, 40, null], [7002, 5, null, 60, d1]]", StandIn.rows(m_dbcon,
				"SELECT BLOB_ID, REF_COUNT, BLOB_STATE, STORAGE_STATE, DIGEST FROM XYF_BLOBS WHERE BLOB_ID IN (7001, 7002) ORDER BY 1").toString());
	}
}

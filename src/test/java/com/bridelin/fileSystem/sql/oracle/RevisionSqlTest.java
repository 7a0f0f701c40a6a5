/*
 * Checks the revision SQL for file 8001: deleting one or all versions, pointing a version at
 * another blob, and the effect on each blob's REF_COUNT, state and digest, on the file size and on
 * XYF_DELETE_HISTORY. setUp builds the same three blobs and three versions for every test without
 * committing. The rollback afterwards discards all of it, so no test sees another's changes.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Revisions, with the reference counts of their blobs and the delete history.
 */
public class RevisionSqlTest
{
	private static final Timestamp WHEN = Timestamp.valueOf("2023-05-06 07:08:09");

	private OracleJDBCConnection m_dbcon;
	private com.bridelin.fileSystem.sql.RevisionSql m_sql;

	@BeforeEach
	public void setUp() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_sql = (com.bridelin.fileSystem.sql.RevisionSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.Revision");
		// File 8001, latest version 3: versions 1 and 2 on blob 8101 (shared with another file, 3
		// references), version 3 on blob 8102 (its only reference).
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_SIZE, LATEST_VERSION) VALUES (8001, 30, 3)");
		blob(8101, 3, 10);
		blob(8102, 1, 30);
		blob(8103, 0, 77);
		version(8201, 1, 8101);
		version(8202, 2, 8101);
		version(8203, 3, 8102);
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	private void blob(int p_blobID, int p_refCount, int p_size) throws Exception
	{
		// Every blob starts kept ('K'), with the same digest, storage location 5 and a file name
		// of "f" plus its id, which history rows copy.
		StandIn.execute(m_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_SIZE, BLOB_STATE, DIGEST, STORAGE_LOCATION, STORAGE_FILENAME) " +
				"VALUES (?, ?, ?, 'K', 'digest', 5, ?)", p_blobID, p_refCount, p_size, "f" + p_blobID);
	}

	private void version(int p_fileVersionID, int p_version, int p_blobID) throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID, CREATED_BY) VALUES (?, 8001, ?, ?, 1)",
				p_fileVersionID, p_version, p_blobID);
	}

	private String blobs() throws Exception
	{
		return StandIn.rows(m_dbcon, "SELECT BLOB_ID, REF_COUNT, BLOB_STATE, DIGEST FROM XYF_BLOBS WHERE BLOB_ID IN (8101, 8102, 8103) ORDER BY 1").toString();
	}

	private String versions() throws Exception
	{
		return StandIn.rows(m_dbcon, "SELECT FILE_VERSION_ID, VERSION, BLOB_ID, CREATED_BY FROM XYF_FILE_VERSIONS WHERE FILE_ID = 8001 ORDER BY 2").toString();
	}

	private String history() throws Exception
	{
		return StandIn.rows(m_dbcon, "SELECT FILE_VERSION_ID, FULL_PATH, VIRTUAL_SERVER, REVISION, FILE_SIZE, DELETING_PRINCIPAL_ID, BLOB_ID, " +
				"STORAGE_LOCATION_ID, STORAGE_FILENAME FROM XYF_DELETE_HISTORY WHERE FILE_ID = 8001 ORDER BY 1").toString();
	}

	@Test
	public void deleteRevisionReleasesItsBlobAndKeepsHistory() throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID, VERSION_NUMBER) VALUES (0, 8001, 3)");
		StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID, VERSION_NUMBER) VALUES (0, 8001, 2)");
		// After the time come the deleting principal 9, the file, revision 3, the path and virtual
		// server 2.
		assertTrue(m_sql.deleteRevision(m_dbcon, WHEN, 9, 8001, 3, "/d/f", 2));
		// Blob 8102 loses its only reference (1 - 1 = 0), so it is marked 'D' and its digest is
		// cleared; 8101 is untouched.
		assertEquals("[[8101, 3, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
		// The history row copies the path, revision, blob, storage location and file name, and
		// takes its size of 30 from blob 8102.
		assertEquals("[[8203, /d/f, 2, 3, 30, 9, 8102, 5, f8102]]", history());
		assertEquals("[[8201, 1, 8101, 1], [8202, 2, 8101, 1]]", versions());
		// Only the property row of the deleted version 3 goes.
		assertEquals("[[2]]", StandIn.rows(m_dbcon, "SELECT VERSION_NUMBER FROM XYF_PROPERTIES WHERE PROPERTY_OWNER_ID = 8001").toString());

		m_sql.deleteRevision(m_dbcon, WHEN, 9, 8001, 2, "/d/f", 2);
		// Deleting version 2 takes 8101 from 3 to 2; with references left, it stays 'K' and keeps
		// its digest.
		assertEquals("[[8101, 2, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
	}

	@Test
	public void deleteRevisionsReleasesEachBlobByItsVersions() throws Exception
	{
		m_sql.deleteRevisions(m_dbcon, WHEN, 9, 8001, "/d/f", 2);
		// Each blob loses one reference per version on it. 8101 carried two versions, so 3 - 2 = 1
		// and it stays kept, while 8102 reaches 0 and is marked deleted.
		assertEquals("[[8101, 1, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
		// One history row per version, each with its own blob's size: 10, 10 and 30.
		assertEquals("[[8201, /d/f, 2, 1, 10, 9, 8101, 5, f8101], [8202, /d/f, 2, 2, 10, 9, 8101, 5, f8101], " +
				"[8203, /d/f, 2, 3, 30, 9, 8102, 5, f8102]]", history());
		assertEquals("[]", versions());
	}

	@Test
	public void overlayAndOverwritePointAVersionAtANewBlob() throws Exception
	{
		// Version 8203 moves from blob 8102 to 8103 under creator 4. 8102 drops to 0 and is marked
		// deleted, while 8103's count is left as it was.
		m_sql.overlayRevision(m_dbcon, 8203, 4, WHEN, 8103, 8102);
		assertEquals("[[8101, 3, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
		// The version keeps its number 3, and the overlay writes no history, as the last check of
		// this test shows.
		assertEquals("[[8201, 1, 8101, 1], [8202, 2, 8101, 1], [8203, 3, 8103, 4]]", versions());

		// Replaces version 2: row 8202 on blob 8101 gives way to the new row 8204 on blob 8103,
		// created by principal 6.
		m_sql.overwriteRevision(m_dbcon, 6, WHEN, 8001, "/d/f", 8204, 2, 2, 8103, 8101);
		assertEquals("[[8101, 2, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
		assertEquals("[[8201, 1, 8101, 1], [8204, 2, 8103, 6], [8203, 3, 8103, 4]]", versions());
		// Only the replaced 8202 lands in history, with principal 6 as deleter and 8101's size of
		// 10.
		assertEquals("[[8202, /d/f, 2, 2, 10, 6, 8101, 5, f8101]]", history());
	}

	@Test
	public void setBlobIDSetsTheFileSizeOnlyForTheLatestVersion() throws Exception
	{
		// Version 1 moves to 8103, taking 8101 from 3 to 2. The file size stays 30 because version
		// 1 is not the LATEST_VERSION.
		m_sql.setBlobID(m_dbcon, 8201, 8103);
		assertEquals("[[8101, 2, K, digest], [8102, 1, K, digest], [8103, 0, K, digest]]", blobs());
		assertEquals("30", StandIn.value(m_dbcon, "SELECT FILE_SIZE FROM XYF_FILES WHERE FILE_ID = 8001"));
		m_sql.setBlobID(m_dbcon, 8203, 8103);
		assertEquals("[[8101, 2, K, digest], [8102, 0, D, null], [8103, 0, K, digest]]", blobs());
		assertEquals("[[8201, 1, 8103, 1], [8202, 2, 8101, 1], [8203, 3, 8103, 1]]", versions());
		// Moving the latest version, 3, sets the file size to blob 8103's 77, and releasing 8102
		// leaves it deleted.
		assertEquals("77", StandIn.value(m_dbcon, "SELECT FILE_SIZE FROM XYF_FILES WHERE FILE_ID = 8001"));
	}
}

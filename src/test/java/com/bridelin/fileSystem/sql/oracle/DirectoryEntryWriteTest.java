/*
 * Tests the write methods of the DirectoryEntrySql for DirectoryEntry against XYF_FILES, XYF_URLS,
 * XYF_ENTRY_ACLS and the property tables. setUp inserts entry 9001 and replaces its ACL with three
 * known rows. Later inserts inherit or copy those rows depending on the inheritFrom object and the
 * move and trash flags, and postChanges rewrites 9001 itself. Rows are read back as text through
 * StandIn.rows, and all changes are rolled back after each test.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.fileSystem.Directory;
import com.bridelin.fileSystem.DirectoryEntry;
import com.bridelin.fileSystem.RootDirectory;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Writing directory entries, their URLs and their ACLs.
 */
public class DirectoryEntryWriteTest
{
	private static final Timestamp WHEN = Timestamp.valueOf("2023-05-06 07:08:09");
	/**
	 * The three ACL rows setUp gives 9001, in the column order the acl helper inserts.
	 */
	private static final String PARENT_ACL = "[[9001, 1, N, N, N, N, Y, N, N, N], [9001, 50, Y, Y, Y, Y, N, N, N, N], [9001, 51, N, N, N, N, Y, Y, N, N]]";

	private OracleJDBCConnection m_dbcon;
	private DirectoryEntrySql m_sql;

	@BeforeEach
	public void setUp() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_sql = (DirectoryEntrySql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.DirectoryEntry");
		insert(9001, null, false, false);
		// Whatever ACL the insert created for 9001 is dropped, so the three rows below are its
		// only entries.
		StandIn.execute(m_dbcon, "DELETE FROM XYF_ENTRY_ACLS WHERE FILE_ID = 9001");
		acl(9001, 1, "NNNNYNNN");
		acl(9001, 50, "YYYYNNNN");
		acl(9001, 51, "NNNNYYNN");
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	/**
	 * The eight characters of p_flags go one per column after the file and principal IDs.
	 */
	private void acl(int p_fileID, int p_principalID, String p_flags) throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_ENTRY_ACLS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p_fileID, p_principalID,
				p_flags.substring(0, 1), p_flags.substring(1, 2), p_flags.substring(2, 3), p_flags.substring(3, 4),
				p_flags.substring(4, 5), p_flags.substring(5, 6), p_flags.substring(6, 7), p_flags.substring(7, 8));
	}

	private void insert(int p_fileID, DirectoryEntry p_inheritFrom, boolean p_move, boolean p_trash) throws Exception
	{
		// Every entry is a child of 9001 with path /d9/e plus its ID and name e plus its ID; only
		// the ID, inheritFrom and the move and trash flags vary.
		m_sql.commonInsertLogic(m_dbcon, p_fileID, 9001, "D", "/d9/e" + p_fileID, 3, 40, "text/plain", "en", 12L, true, true, false,
				5, WHEN, 41, WHEN, 42, true, false, true, 1, -1L, false, p_move, p_trash, "pre", "/trash", "e" + p_fileID,
				p_inheritFrom, 1, false, 77, 88);
	}

	private String acls(int p_fileID) throws Exception
	{
		return StandIn.rows(m_dbcon, "SELECT * FROM XYF_ENTRY_ACLS WHERE FILE_ID = ? ORDER BY PRINCIPAL_ID", p_fileID).toString();
	}

	private String file(int p_fileID) throws Exception
	{
		return StandIn.rows(m_dbcon, "SELECT FILE_TYPE_CODE, OWNER_PRINCIPAL_ID, MIME_TYPE, CONTENT_LANGUAGE, FILE_SIZE, REVISIONABLE_FLAG, " +
				"OWNER_DELETE_FLAG, OWNER_WRITE_FLAG, OWNER_INHERIT_DELETE_FLAG, OWNER_INHERIT_WRITE_FLAG, VERSIONING_FLAGS, CREATED_BY, " +
				"LAST_UPDATED_BY, LOGGING_FLAG, HAS_LOCKS, HAS_DEAD_PROPERTIES, LATEST_VERSION, QUOTA, QUOTA_LOCKED, PRE_MOVE_NAME, " +
				"TRASHCAN_PATH, HIGHEST_VERSION, HAS_SUBSCRIPTIONS, ENTRY_ID, LIFECYCLE_STATE FROM XYF_FILES WHERE FILE_ID = ?", p_fileID).toString();
	}

	@Test
	public void insertsTheFileItsURLAndThePublicAce() throws Exception
	{
		insert(9002, null, false, false);
		// Quota -1 is stored as null, and the owner inherit flags Y and N match the owner delete
		// and write flags passed as true and false.
		assertEquals("[[D, 40, text/plain, en, 12, Y, Y, N, Y, N, 5, 41, 42, Y, N, Y, 1, null, N, pre, /trash, 1, N, 88, null]]", file(9002));
		assertEquals("[[9002, /d9/e9002, 9001, e9002, 3, 77]]", StandIn.rows(m_dbcon, "SELECT * FROM XYF_URLS WHERE FILE_ID = 9002").toString());
		// With nothing to inherit from, only principal 1 gets a row, with every flag N.
		assertEquals("[[9002, 1, N, N, N, N, N, N, N, N]]", acls(9002));
		insert(9003, new RootDirectory(9001), false, false);
		// A RootDirectory gives the same single row as no source.
		assertEquals("[[9003, 1, N, N, N, N, N, N, N, N]]", acls(9003));
	}

	@Test
	public void inheritsADirectorysInheritableAcesUnlessMovedOutOfTheTrash() throws Exception
	{
		// From a Directory, each parent row with Y in its fifth or sixth flag is inherited with
		// those two also copied into the first two places: 1's NNNNYNNN becomes YNNNYNNN, 51's
		// NNNNYYNN becomes YYNNYYNN, and 50 with YYYYNNNN is left out.
		String l_inherited = "[[%d, 1, Y, N, N, N, Y, N, N, N], [%d, 51, Y, Y, N, N, Y, Y, N, N]]";
		insert(9004, new Directory(9001), false, false);
		assertEquals(String.format(l_inherited, 9004, 9004), acls(9004));
		insert(9005, new Directory(9001), true, true);
		assertEquals(String.format(l_inherited, 9005, 9005), acls(9005));

		// Moved with the trash flag false, the entry gets the parent's three rows unchanged
		// instead.
		insert(9006, new Directory(9001), true, false);
		assertEquals(PARENT_ACL.replace("9001", "9006"), acls(9006));
		// A plain DirectoryEntry as source is copied unchanged as well.
		insert(9007, new DirectoryEntry(9001), false, false);
		assertEquals(PARENT_ACL.replace("9001", "9007"), acls(9007));
	}

	private void postChanges(boolean p_revisionable, String p_type, long p_quota) throws Exception
	{
		// Only the revisionable flag, the type argument and the quota differ between the two
		// calls; every other argument is fixed.
		m_sql.postChanges(m_dbcon, "/d9/moved", 9100, "image/png", "de", p_quota, p_type, 99L, p_revisionable, false, true, true, false,
				WHEN, 43, false, true, false, 2, null, true, "/t2", 44, "moved", 9001, WHEN, 45, 3, true, 6, 78, "kept", 89);
	}

	@Test
	public void postsChangesWithAndWithoutVersioningFlags() throws Exception
	{
		postChanges(false, "D", 500L);
		// FILE_SIZE and VERSIONING_FLAGS keep 12 and 5 from the insert, PRE_MOVE_NAME becomes
		// null, and the URL row takes the new path, parent, name and 78.
		assertEquals("[[D, 44, image/png, de, 12, N, N, Y, Y, N, 5, 45, 43, N, Y, N, 2, 500, Y, null, /t2, 3, Y, 89, kept]]", file(9001));
		assertEquals("[[9001, /d9/moved, 9100, moved, 3, 78]]", StandIn.rows(m_dbcon, "SELECT * FROM XYF_URLS WHERE FILE_ID = 9001").toString());
		// Quota -1 again clears QUOTA to null.
		postChanges(true, "F", -1L);
		// This call writes size 99 and versioning flags 6, while FILE_TYPE_CODE stays D although F
		// was passed.
		assertEquals("[[D, 44, image/png, de, 99, Y, N, Y, Y, N, 6, 45, 43, N, Y, N, 2, null, Y, null, /t2, 3, Y, 89, kept]]", file(9001));
	}

	@Test
	public void deletesAnEntryWithItsAclsPropertiesAndURL() throws Exception
	{
		insert(9008, null, false, false);
		// Steps by 7 so only 9001 and 9008 get one row in each property table, with 9001's rows as
		// a control.
		for (int l_fileID = 9001; l_fileID <= 9008; l_fileID += 7)
		{
			StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID) VALUES (0, ?)", l_fileID);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_INDEXED_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID) VALUES (0, ?)", l_fileID);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTY_NAMESPACES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID) VALUES (0, ?)", l_fileID);
		}
		m_sql.commonDeleteLogic(m_dbcon, 9008);
		String l_counts = "SELECT (SELECT COUNT(*) FROM XYF_FILES WHERE FILE_ID = ?), (SELECT COUNT(*) FROM XYF_URLS WHERE FILE_ID = ?), " +
				"(SELECT COUNT(*) FROM XYF_ENTRY_ACLS WHERE FILE_ID = ?), (SELECT COUNT(*) FROM XYF_PROPERTIES WHERE PROPERTY_OWNER_ID = ?), " +
				"(SELECT COUNT(*) FROM XYF_INDEXED_PROPERTIES WHERE PROPERTY_OWNER_ID = ?), " +
				"(SELECT COUNT(*) FROM XYF_PROPERTY_NAMESPACES WHERE PROPERTY_OWNER_ID = ?) FROM DUAL";
		assertEquals("[[0, 0, 0, 0, 0, 0]]", StandIn.rows(m_dbcon, l_counts, 9008, 9008, 9008, 9008, 9008, 9008).toString());
		// 9001 keeps its file, URL, three ACL rows and property rows, so the delete touched only
		// 9008.
		assertEquals("[[1, 1, 3, 1, 1, 1]]", StandIn.rows(m_dbcon, l_counts, 9001, 9001, 9001, 9001, 9001, 9001).toString());
	}

	@Test
	public void inheritsOwnerFlagsAndTheSourcesChildFlags() throws Exception
	{
		insert(9009, null, false, false);
		// The four booleans set the owner columns directly, and every principal of 9001 gets a
		// row: 50, with N in its fifth and sixth flags, gets all N rather than being left out.
		m_sql.inheritPermissionsFromParent(m_dbcon, true, false, false, true, 9009, 9001);
		assertEquals("[[Y, N, N, Y]]", StandIn.rows(m_dbcon, "SELECT OWNER_DELETE_FLAG, OWNER_WRITE_FLAG, OWNER_INHERIT_DELETE_FLAG, " +
				"OWNER_INHERIT_WRITE_FLAG FROM XYF_FILES WHERE FILE_ID = 9009").toString());
		assertEquals("[[9009, 1, Y, N, N, N, Y, N, N, N], [9009, 50, N, N, N, N, N, N, N, N], [9009, 51, Y, Y, N, N, Y, Y, N, N]]", acls(9009));
	}
}

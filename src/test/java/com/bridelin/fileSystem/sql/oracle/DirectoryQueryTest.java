/*
 * Runs the SQL that DirectoryEntrySql builds for directory listings against a small committed tree
 * and checks which paths come back. It also checks that DirectorySql locks a directory together
 * with everything below it. The depth helper gathers the depth-and-path binds and WHERE text,
 * optionally adds the readable-only clause with three principal binds, and passes them to
 * createDirEntQuerySql. paths then binds principal 60 first and the collected binds after it.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The directory entry query and the lock on a directory's tree. Under /q_1: a, a/b;
 * beside it /qX1 with c, which an unescaped "/q_1/%" would match.
 */
public class DirectoryQueryTest
{
	private OracleJDBCConnection m_dbcon;
	private DirectoryEntrySql m_sql;

	@BeforeEach
	public void setUp() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_sql = (DirectoryEntrySql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.DirectoryEntry");
		// /q_1/a/b is the only entry whose principal-1 row has N in its first flag, and that flag
		// alone decides the readable-only results here.
		entry(10001, 0, "/q_1", "Y");
		entry(10002, 10001, "/q_1/a", "Y");
		entry(10003, 10002, "/q_1/a/b", "N");
		entry(10004, 0, "/qX1", "Y");
		entry(10005, 10004, "/qX1/c", "Y");
		// Committed so another session can see and try to lock these rows; a rollback would then
		// not remove them, so cleanUp deletes them.
		m_dbcon.commit();
	}

	@AfterEach
	public void cleanUp() throws Exception
	{
		// Ends any open transaction, including the lock from locksTheDirectoryAndItsTree, before
		// the deletes run.
		m_dbcon.rollback();
		StandIn.execute(m_dbcon, "DELETE FROM XYF_FILES WHERE FILE_ID BETWEEN 10001 AND 10005");
		StandIn.execute(m_dbcon, "DELETE FROM XYF_URLS WHERE FILE_ID BETWEEN 10001 AND 10005");
		StandIn.execute(m_dbcon, "DELETE FROM XYF_ENTRY_ACLS WHERE FILE_ID BETWEEN 10001 AND 10005");
		m_dbcon.commit();
	}

	private void entry(int p_fileID, int p_parentID, String p_path, String p_publicRead) throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, OWNER_PRINCIPAL_ID) VALUES (?, 'D', 40)", p_fileID);
		StandIn.execute(m_dbcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, PARENT_ID, VIRTUAL_SERVER) VALUES (?, ?, ?, 3)", p_fileID, p_path, p_parentID);
		StandIn.execute(m_dbcon, "INSERT INTO XYF_ENTRY_ACLS VALUES (?, 1, ?, 'N', 'N', 'N', 'N', 'N', 'N', 'N')", p_fileID, p_publicRead);
	}

	/**
	 * The paths the query finds for principal 60, each with its XFIP.STRING1 where set; its where
	 * clauses' binds follow the principal.
	 */
	private List<String> paths(String p_sql, Vector p_binds) throws Exception
	{
		PreparedStatement l_stmt = m_dbcon.prepareStatement(p_sql);
		// Bind 1 is always the principal, so the where clause binds start at 2.
		l_stmt.setInt(1, 60);
		for (int i = 0; i < p_binds.size(); i++)
		{
			Object l_bind = p_binds.elementAt(i);
			// String[] binds are unwrapped to their single element before setObject.
			l_stmt.setObject(i + 2, l_bind instanceof String[] ? ((String[])l_bind)[0] : l_bind);
		}
		List<String> l_paths = new ArrayList<String>();
		for (List<String> l_row : StandIn.rows(l_stmt.executeQuery()))
		{
			// Column 2 of each row is taken as the path, and column 35, when set, as the indexed
			// string appended after a space.
			l_paths.add(l_row.get(1) + (l_row.get(34) == null ? "" : " " + l_row.get(34)));
		}
		l_stmt.close();
		return l_paths;
	}

	private List<String> depth(int p_depth, String p_path, boolean p_readableOnly, int p_limit, Vector p_inlineViews) throws Exception
	{
		Vector l_binds = new Vector();
		// 3 is the virtual server the entries were inserted under.
		m_sql.getDepthAndFullPathBinds(p_depth, l_binds, 3, p_path);
		String l_where = m_sql.getDepthAndFullPathWhere(p_depth, p_path);
		if (p_readableOnly)
		{
			l_where += m_sql.getReadableOnlyWhere();
			l_binds.add(60);
			l_binds.add(60);
			l_binds.add(60);
		}
		return paths(m_sql.createDirEntQuerySql(1, p_inlineViews, "", l_where, "XU.FULL_PATH", false, p_limit, false, m_dbcon), l_binds);
	}

	@Test
	public void findsEntriesByDepthPermissionAndLimit() throws Exception
	{
		// Depth 0 returns only the entry itself, 1 adds its children and 2 its grandchildren;
		// /qX1/c never shows under /q_1.
		assertEquals("[/q_1]", depth(0, "/q_1", false, -1, null).toString());
		assertEquals("[/q_1, /q_1/a]", depth(1, "/q_1", false, -1, null).toString());
		assertEquals("[/q_1, /q_1/a, /q_1/a/b]", depth(2, "/q_1", false, -1, null).toString());
		// From / at depth 1 only the two top entries come back, ordered by full path with /qX1
		// ahead of /q_1.
		assertEquals("[/qX1, /q_1]", depth(1, "/", false, -1, null).toString());
		// Readable-only drops /q_1/a/b, and a limit of 2 keeps only the first two paths.
		assertEquals("[/q_1, /q_1/a]", depth(2, "/q_1", true, -1, null).toString());
		assertEquals("[/q_1, /q_1/a]", depth(2, "/q_1", false, 2, null).toString());
		// An empty path at depth 2 reaches entries of both trees.
		assertTrue(depth(2, "", false, -1, null).containsAll(List.of("/q_1/a/b", "/qX1/c")));
	}

	@Test
	public void anEntryWithPropertiesOfTwoVersionsComesBackOnceAsItStandsNow() throws Exception
	{
		// Loops over versions -1 and 1, giving 10002 two property rows and two indexed rows.
		for (int l_version = -1; l_version <= 1; l_version += 2)
		{
			StandIn.execute(m_dbcon, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID, PROPERTY_DEFINITION_ID, VERSION_NUMBER) " +
					"VALUES (0, 10002, 5, ?)", l_version);
			StandIn.execute(m_dbcon, "INSERT INTO XYF_INDEXED_PROPERTIES (PROPERTY_OWNER_TYPE, PROPERTY_OWNER_ID, VERSION_NUMBER, STRING1) " +
					"VALUES (0, 10002, ?, ?)", l_version, "v" + l_version);
		}
		// One row comes back, carrying the version -1 string v-1, both with and without an inline
		// view on XYF_PROPERTIES.
		assertEquals("[/q_1/a v-1]", depth(0, "/q_1/a", false, -1, null).toString());
		Vector l_views = new Vector();
		l_views.add("SELECT PROPERTY_OWNER_ID, VERSION_NUMBER FROM XYF_PROPERTIES WHERE PROPERTY_DEFINITION_ID = 5");
		assertEquals("[/q_1/a v-1]", depth(2, "/q_1", false, -1, l_views).toString());
	}

	@Test
	public void hintsCollectionQueriesAndLocksOutsideTheLimit()
	{
		// Limit 5 with locking and first argument 1 wraps the query and adds the USE_NL and INDEX
		// hints.
		String l_sql = m_sql.createDirEntQuerySql(1, new Vector(), "", "", " ", true, 5, false, m_dbcon);
		assertTrue(l_sql.startsWith(" SELECT * FROM ( SELECT  /*+   USE_NL(XU XF XFIP) INDEX(XF XYF_FILES_U1) INDEX(XU XYF_URLS_U1 XYF_URLS_N1) */ "));
		// FOR UPDATE OF, which the stand-in cannot run, goes on the outer query: Oracle takes none in an inline view.
		assertTrue(l_sql.endsWith(" WHERE 1=1 ) ROWNUM_INLINE_VIEW  WHERE ROWNUM < 6  FOR UPDATE OF ROWNUM_INLINE_VIEW.FILE_ID "), l_sql);
		// Without a limit there is no wrapper, so the lock names XF.FILE_ID directly.
		assertTrue(m_sql.createDirEntQuerySql(0, null, "", "", "", true, -1, false, m_dbcon).endsWith(" WHERE 1=1  FOR UPDATE OF XF.FILE_ID "));
		// With the eighth argument true the hint starts with INDEX(XF, while first argument 0 with
		// neither lock nor limit adds no hint at all.
		assertTrue(m_sql.createDirEntQuerySql(1, null, "", "", "", false, -1, true, m_dbcon).startsWith(" SELECT  /*+  INDEX(XF"));
		assertTrue(m_sql.createDirEntQuerySql(0, null, "", "", "", false, -1, false, m_dbcon).startsWith(" SELECT   XF.FILE_TYPE_CODE"));
	}

	@Test
	public void locksTheDirectoryAndItsTree() throws Exception
	{
		DirectorySql l_sql = (DirectorySql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.Directory");
		// Locks /q_1 on virtual server 3 and all its descendants in this session.
		l_sql.lockDBDepthInfinity(m_dbcon, 3, "/q_1");
		OracleJDBCConnection l_other = StandIn.connect();
		String l_tryLock = "SELECT FILE_ID FROM XYF_FILES WHERE FILE_ID = ? FOR UPDATE NOWAIT";
		for (int l_fileID = 10001; l_fileID <= 10003; l_fileID++)
		{
			// A copy the lambda can capture, since l_fileID changes each round.
			int l_id = l_fileID;
			// NOWAIT makes the other session fail at once on each locked row instead of waiting
			// for it.
			assertThrows(SQLException.class, () -> StandIn.rows(l_other, l_tryLock, l_id));
		}
		// Ends the other session's transaction.
		l_other.rollback();
	}
}

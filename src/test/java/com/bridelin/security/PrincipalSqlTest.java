/*
 * Runs the SQL behind users, global groups, sessions and the principal cache against rows the
 * tests insert. Each SQL class is fetched by name through sqlClassLookup. Nothing is committed,
 * and the rollback after each test discards the rows. Checks read the tables back through StandIn
 * helpers, so each test states the exact rows and counts the SQL must leave.
 */
package com.bridelin.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.security.api.sql.oracle.GlobalGroupSql;
import com.bridelin.security.api.sql.oracle.SessionManagerBaseSql;
import com.bridelin.security.api.sql.oracle.UserBaseSql;
import com.bridelin.security.sql.oracle.PrincipalUtilSql;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Users, global groups, sessions and the principal cache.
 */
public class PrincipalSqlTest
{
	/**
	 * A fixed update time, so LAST_UPDATE_DATE can be compared exactly.
	 */
	private static final Timestamp WHEN = Timestamp.valueOf("2023-05-06 07:08:09");

	private OracleJDBCConnection m_dbcon;
	private UserBaseSql m_users;

	/**
	 * Lets the setter table hold lambdas that throw checked exceptions, which Runnable would not
	 * allow.
	 */
	private interface Setter
	{
		void set(int p_principalID) throws Exception;
	}

	@BeforeEach
	public void connect() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_users = (UserBaseSql)m_dbcon.sqlClassLookup("com.bridelin.security.api.UserBase");
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	@Test
	public void eachUserSetterAddsTheMissingRowAndSetsItsColumn() throws Exception
	{
		// Each entry holds the column expression to read, its expected text and the setter that
		// writes it. HEX shows the bytes {1, 2} as 0102, and the display name checks that
		// non-ASCII text comes back intact.
		Object[][] l_setters = {
			{ "HEX(USER_AUTHENTICATOR)", "0102", (Setter)p -> m_users.setPassword(m_dbcon, new byte[] { 1, 2 }, WHEN, p) },
			{ "USERNAME", "ann", (Setter)p -> m_users.setID(m_dbcon, "ann", WHEN, p) },
			{ "DISPLAY_NAME", "Änne", (Setter)p -> m_users.setDisplayName(m_dbcon, "Änne", WHEN, p) },
			{ "HOME_DIRECTORY", "/home/ann", (Setter)p -> m_users.setHomeDirectory(m_dbcon, "/home/ann", WHEN, p) },
			{ "HOME_DIRECTORY_VIRTUAL_SERVER", "3", (Setter)p -> m_users.setHomeDirectoryVirtualServer(m_dbcon, 3, WHEN, p) },
			{ "DATE_TIME_FORMAT_MASK", "12", (Setter)p -> m_users.setDateTimeFormatMask(m_dbcon, 12, WHEN, p) },
			{ "TIMEZONE_ID", "GMT", (Setter)p -> m_users.setTimezoneCode(m_dbcon, "GMT", WHEN, p) },
			{ "LANGUAGE_CODE", "de", (Setter)p -> m_users.setLanguageCode(m_dbcon, "de", WHEN, p) },
			{ "EMAIL", "a@b.c", (Setter)p -> m_users.setEmailAddress(m_dbcon, "a@b.c", WHEN, p) } };
		// Each setter gets its own principal id, from 15001 to 15009, and no user row exists for
		// it before the call.
		for (int i = 0; i < l_setters.length; i++)
		{
			((Setter)l_setters[i][2]).set(15001 + i);
			((Setter)l_setters[i][2]).set(15001 + i);
			// Two calls in a row must leave exactly one row, so the first call inserts it and the
			// second updates it rather than adding a duplicate.
			assertEquals("[[" + l_setters[i][1] + ", 2023-05-06 07:08:09]]", StandIn.rows(m_dbcon,
					"SELECT " + l_setters[i][0] + ", LAST_UPDATE_DATE FROM IDG_USERS WHERE PRINCIPAL_ID = ?", 15001 + i).toString());
		}
	}

	@Test
	public void deletesAUserWithItsGroupsAddressBookAndProperties() throws Exception
	{
		// Both users get the same links, so the checks can tell that only 15100's go.
		for (int l_id = 15100; l_id <= 15101; l_id++)
		{
			StandIn.execute(m_dbcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID) VALUES (?)", l_id);
			StandIn.execute(m_dbcon, "INSERT INTO IDG_GROUP_MEMBERS VALUES (1, ?)", l_id);
			// A private group with id user + 100, owned by the user and itself a member of group
			// 2.
			StandIn.execute(m_dbcon, "INSERT INTO XY_PRIVATE_GROUPS VALUES (?, ?)", l_id + 100, l_id);
			StandIn.execute(m_dbcon, "INSERT INTO IDG_GROUP_MEMBERS VALUES (?, 2)", l_id + 100);
			// The user appears in both columns of the address book.
			StandIn.execute(m_dbcon, "INSERT INTO IDG_ADDRESS_BOOK_ENTRIES VALUES (?, 3), (4, ?)", l_id, l_id);
			StandIn.execute(m_dbcon, "INSERT INTO XY_PROPERTIES VALUES (1, ?), (0, ?)", l_id, l_id);
			StandIn.execute(m_dbcon, "INSERT INTO XY_INDEXED_PROPERTIES VALUES (1, ?), (0, ?)", l_id, l_id);
		}
		m_users.delete(m_dbcon, 15100);
		// The group-member count covers the user's own memberships and those of its private group.
		// The id is bound seven times, once per placeholder.
		String l_counts = "SELECT (SELECT COUNT(*) FROM IDG_USERS WHERE PRINCIPAL_ID = ?), " +
				"(SELECT COUNT(*) FROM IDG_GROUP_MEMBERS WHERE MEMBER_PRINCIPAL_ID = ? OR GROUP_PRINCIPAL_ID = ? + 100), " +
				"(SELECT COUNT(*) FROM XY_PRIVATE_GROUPS WHERE OWNER_PRINCIPAL_ID = ?), " +
				"(SELECT COUNT(*) FROM IDG_ADDRESS_BOOK_ENTRIES WHERE ? IN (PRINCIPAL_ID, ENTRY_PRINCIPAL_ID)), " +
				"(SELECT COUNT(*) FROM XY_PROPERTIES WHERE PROPERTY_OWNER_ID = ?), " +
				"(SELECT COUNT(*) FROM XY_INDEXED_PROPERTIES WHERE PROPERTY_OWNER_ID = ?) FROM DUAL";
		// 15100 loses its row, its memberships, its private group and its address entries in both
		// directions. One of its two property rows and one of its two indexed property rows
		// remain.
		assertEquals("[[0, 0, 0, 0, 1, 1]]", StandIn.rows(m_dbcon, l_counts, 15100, 15100, 15100, 15100, 15100, 15100, 15100).toString());
		// 15101 keeps everything: 1 user row, 2 memberships, 1 private group, 2 address entries
		// and 2 rows of each property kind.
		assertEquals("[[1, 2, 1, 2, 2, 2]]", StandIn.rows(m_dbcon, l_counts, 15101, 15101, 15101, 15101, 15101, 15101, 15101).toString());
	}

	@Test
	public void searchesUsersByNameDisplayNameAndLimit() throws Exception
	{
		StandIn.execute(m_dbcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, DISPLAY_NAME, VIRTUAL_SERVER) VALUES " +
				"(15201, 'alice', 'Alice A', 3), (15202, 'bob', NULL, 3), (15203, 'Carol', 'Xavier', 3), (15204, 'dave', 'Dave', 4)");
		// With no limit (-1), all users of virtual server 3 come back; dave, on server 4, is left
		// out. The order Carol, alice, bob puts capitals before lower case.
		assertEquals("[[15203, Carol, Xavier], [15201, alice, Alice A], [15202, bob, null]]", StandIn.read(m_users.search(m_dbcon, "%", "%", 3, -1)));
		// 'c%' finds Carol, so the name pattern ignores case.
		assertEquals("[[15203, Carol, Xavier]]", StandIn.read(m_users.search(m_dbcon, "c%", "%", 3, -1)));
		assertEquals("[[15201, alice, Alice A]]", StandIn.read(m_users.search(m_dbcon, "%", "A%", 3, -1)));
		// bob has no display name, yet "b%" finds him.
		assertEquals("[[15202, bob, null]]", StandIn.read(m_users.search(m_dbcon, "%", "b%", 3, -1)));
		// The limit keeps the first users by name, not the first rows found.
		assertEquals("[[15203, Carol, Xavier], [15201, alice, Alice A]]", StandIn.read(m_users.search(m_dbcon, "%", "%", 3, 2)));
	}

	@Test
	public void searchesAndDeletesGlobalGroups() throws Exception
	{
		GlobalGroupSql l_groups = (GlobalGroupSql)m_dbcon.sqlClassLookup("com.bridelin.security.api.GlobalGroup");
		StandIn.execute(m_dbcon, "INSERT INTO IDG_GLOBAL_GROUPS VALUES (16001, 'Staff', 'All staff', 3), (16002, 'admins', NULL, 3), " +
				"(16003, 'Audit', 'Auditors', 3), (16004, 'staff2', 'Staff', 4)");
		StandIn.execute(m_dbcon, "INSERT INTO IDG_GROUP_MEMBERS VALUES (16001, 1), (16002, 1)");
		// Same order as for users: Audit, Staff, admins. staff2 is on server 4 and is never found.
		assertEquals("[[16003, Audit, Auditors], [16001, Staff, All staff], [16002, admins, null]]", StandIn.read(l_groups.search(m_dbcon, "%", "%", 3, -1)));
		// "%STAFF" finds Staff but not Audit or admins.
		assertEquals("[[16001, Staff, All staff]]", StandIn.read(l_groups.search(m_dbcon, "%", "%STAFF", 3, -1)));
		assertEquals("[[16002, admins, null]]", StandIn.read(l_groups.search(m_dbcon, "%", "adm%", 3, -1)));
		// A limit of 1 keeps the first group in that order, Audit.
		assertEquals("[[16003, Audit, Auditors]]", StandIn.read(l_groups.search(m_dbcon, "%", "%", 3, 1)));
		l_groups.delete(m_dbcon, 16001);
		// Deleting 16001 removes its member row but leaves 16002's.
		assertEquals("[[16002, 1]]", StandIn.rows(m_dbcon, "SELECT * FROM IDG_GROUP_MEMBERS WHERE GROUP_PRINCIPAL_ID > 16000").toString());
		// Only 16001 leaves the group table.
		assertEquals("[[16002], [16003], [16004]]", StandIn.rows(m_dbcon, "SELECT PRINCIPAL_ID FROM IDG_GLOBAL_GROUPS ORDER BY 1").toString());
	}

	@Test
	public void idleAndExpiredSessionsLeaveThoseWithoutATimeout() throws Exception
	{
		SessionManagerBaseSql l_sql = (SessionManagerBaseSql)m_dbcon.sqlClassLookup("com.bridelin.security.api.SessionManagerBase");
		// Each row is an id and two numbers; 'untimed' and 'expired' have NULL in the first
		// number.
		StandIn.execute(m_dbcon, "INSERT INTO IDG_SESSIONS VALUES ('idle', 100, 900), ('active', 300, 900), ('untimed', NULL, 900), ('expired', NULL, 100)");
		// The clause takes one bind, 200 here, and sits between "WHERE 1=1 " and "ORDER BY" with
		// no space added, so it must start with its own connective and end with a space. It drops
		// only 'idle', whose 100 is below 200; rows with NULL there stay.
		assertEquals("[[active], [expired], [untimed]]", StandIn.rows(m_dbcon,
				"SELECT SESSION_ID FROM IDG_SESSIONS WHERE 1=1 " + l_sql.getSessionIdleTimeoutClause() + "ORDER BY 1", 200).toString());
		// Each run removes one row. The two runs take idle (first number below 200) and expired
		// (second number below 200), one each, and the third run finds none.
		assertEquals(1, StandIn.execute(m_dbcon, l_sql.getRemoveExpiredSessionStatement(), 200, 200));
		assertEquals(1, StandIn.execute(m_dbcon, l_sql.getRemoveExpiredSessionStatement(), 200, 200));
		assertEquals(0, StandIn.execute(m_dbcon, l_sql.getRemoveExpiredSessionStatement(), 200, 200));
		// active (300) and untimed (900) survive.
		assertEquals("[[active], [untimed]]", StandIn.rows(m_dbcon, "SELECT SESSION_ID FROM IDG_SESSIONS ORDER BY 1").toString());
	}

	@Test
	public void principalCacheIsCurrentOnlyForItsDigest() throws Exception
	{
		PrincipalUtilSql l_sql = (PrincipalUtilSql)m_dbcon.sqlClassLookup("com.bridelin.security.PrincipalUtil");
		StandIn.execute(m_dbcon, "INSERT INTO XY_CACHED_PRINCIPALS VALUES (18001, 'd1')");
		// Only the exact digest matches; 'D1', which differs only in case, counts as stale.
		assertTrue(l_sql.isCacheCurrent(m_dbcon, 18001, "d1"));
		assertFalse(l_sql.isCacheCurrent(m_dbcon, 18001, "d2"));
		assertFalse(l_sql.isCacheCurrent(m_dbcon, 18001, "D1"));
	}
}

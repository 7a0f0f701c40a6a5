/*
 * Checks the name-to-class lookup on Oracle connections. Every server class name in MAPPED must
 * yield exactly the Oracle class paired with it, as one instance shared by all connections. An
 * unknown name must fail with a fixed message tag.
 */
package com.bridelin.common.dbConnect.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridelin.StandIn;
import com.bridelin.common.InternalException;

import org.junit.jupiter.api.Test;

/**
 * The dialect lookup the server makes.
 */
public class SqlClassLookupTest
{
	/**
	 * Pairs of a server class name and the Oracle class expected for it; two names,
	 * ExternalStorageCheckThread and RecoveryManager, share RecoveryManagerSql.
	 */
	private static final String[][] MAPPED = {
		{ "com.bridelin.common.ParameterMaster", "com.bridelin.common.sql.oracle.ParameterMasterSql" },
		{ "com.bridelin.common.dbConnect.JDBCConnectionPool", "com.bridelin.common.dbConnect.sql.oracle.JDBCConnectionPoolSql" },
		{ "com.bridelin.fileSystem.BandwidthUsedListener", "com.bridelin.fileSystem.sql.oracle.BandwidthUsedListenerSql" },
		{ "com.bridelin.fileSystem.BinaryObject", "com.bridelin.fileSystem.sql.oracle.BinaryObjectSql" },
		{ "com.bridelin.fileSystem.Directory", "com.bridelin.fileSystem.sql.oracle.DirectorySql" },
		{ "com.bridelin.fileSystem.DirectoryEntry", "com.bridelin.fileSystem.sql.oracle.DirectoryEntrySql" },
		{ "com.bridelin.fileSystem.DirectorySizeManagerThread", "com.bridelin.fileSystem.sql.oracle.DirectorySizeManagerThreadSql" },
		{ "com.bridelin.fileSystem.ExternalStorageCheckThread", "com.bridelin.storageServer.admin.sql.oracle.RecoveryManagerSql" },
		{ "com.bridelin.fileSystem.Lock", "com.bridelin.fileSystem.sql.oracle.LockSql" },
		{ "com.bridelin.fileSystem.Revision", "com.bridelin.fileSystem.sql.oracle.RevisionSql" },
		{ "com.bridelin.common.properties", "com.bridelin.common.properties.sql.oracle.DaslSql" },
		{ "com.bridelin.common.properties.InlineView", "com.bridelin.common.properties.sql.oracle.InlineViewDaslSql" },
		{ "com.bridelin.security.PrincipalUtil", "com.bridelin.security.sql.oracle.PrincipalUtilSql" },
		{ "com.bridelin.security.api.GlobalGroup", "com.bridelin.security.api.sql.oracle.GlobalGroupSql" },
		{ "com.bridelin.security.api.UserBase", "com.bridelin.security.api.sql.oracle.UserBaseSql" },
		{ "com.bridelin.security.api.SessionManagerBase", "com.bridelin.security.api.sql.oracle.SessionManagerBaseSql" },
		{ "com.bridelin.security.ContextImpl", "com.bridelin.security.sql.oracle.ContextImplSql" },
		{ "com.bridelin.storageServer.admin.api.RecoveryManager", "com.bridelin.storageServer.admin.sql.oracle.RecoveryManagerSql" },
		{ "com.bridelin.storageServer.notification.SubscriptionManager", "com.bridelin.storageServer.notification.sql.oracle.SubscriptionManagerSql" },
		{ "com.bridelin.storageServer.permissions.AccessControlTemplateImpl", "com.bridelin.storageServer.permissions.sql.oracle.AccessControlTemplateSql" },
		{ "com.bridelin.util.api.DigestAuthenticator", "com.bridelin.util.api.sql.oracle.DigestAuthenticatorSql" },
		{ "com.bridelin.storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl",
			"com.bridelin.storageServer.recordsManagement.reports.sql.oracle.TotalNumberOfRecordsReportSql" } };

	@Test
	public void givesEachMappedNameItsOracleClassOnceForAllConnections() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		OracleJDBCConnection l_other = StandIn.connect();
		for (int i = 0; i < MAPPED.length; i++)
		{
			Object l_sql = l_dbcon.sqlClassLookup(MAPPED[i][0]);
			// The class name is compared exactly, so a subclass would fail.
			assertEquals(MAPPED[i][1], l_sql.getClass().getName());
			// The same instance from a second connection shows one object serves every connection.
			assertSame(l_sql, l_other.sqlClassLookup(MAPPED[i][0]));
		}
	}

	@Test
	public void refusesAnUnknownName() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		InternalException l_ie = assertThrows(InternalException.class, () -> l_dbcon.sqlClassLookup("com.bridelin.fileSystem.Unknown"));
		// The message is just the "Class:NN" tag of the place that threw it.
		assertEquals("OracleJDBCConnection:20", l_ie.getMessage());
	}
}

/*
 * Builds and runs the Oracle SQL that stores, deletes and reads directory entries across
 * XYF_FILES, XYF_URLS, XYF_ENTRY_ACLS and the property tables. Each write method sends one
 * anonymous PL/SQL block, so all of its statements run in a single call on the caller's
 * connection. The statement is closed in a finally block, and SQL errors are rethrown as
 * InternalException with a fixed code. The read method instead hands its open statement and result
 * set to a wrapper from the connection. The query helpers only return SQL text or fill a bind
 * list, so getDepthAndFullPathWhere and getDepthAndFullPathBinds must get the same depth and path
 * for their placeholders to line up.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.JDBCUtil;
import com.bridelin.fileSystem.DirectoryEntry;
import com.bridelin.fileSystem.RootDirectory;
import com.bridelin.storageServer.api.FileSystemDirectory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
	This class is the Oracle specific implementation of the SQL layer for the com.bridelin.fileSystem.DirectoryEntry objects.
	It extends <code>com.bridelin.fileSystem.sql.DirectoryEntrySql</code> and overrides its methods with Oracle specific syntax.
 */

public class DirectoryEntrySql extends com.bridelin.fileSystem.sql.DirectoryEntrySql {
	static {
		// Registers the header string with ClassVersionCache once, when the class is initialized.
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/DirectoryEntrySql.java,v 51.9 2006/12/01 01:01:28 devuser Exp $");
	}

/**
	Updates all the DirectoryEntry table to properly reflect the fields of a DirectoryEntry object.
 */
	public void postChanges(JDBCConnection p_dbcon, String p_direntName, int p_parentID, String /*N*/p_contentType, String /*N*/p_contentLanguage,
							long p_quota, String p_type, long p_fileSize, boolean p_revisionable, boolean p_ownerDeleteable,
							boolean p_ownerWriteable, boolean p_ownerChildInheritDeleteable, boolean p_ownerChildInheritWriteable,
							Timestamp p_lastUpdateDate, int p_lastUpdatedBy, boolean p_logging, boolean p_hasLocks,
							boolean p_hasDeadProperties, int p_latestVersion, String /*N*/p_preMoveName, boolean p_quotaLocked,
							String /*N*/p_trashCanPath, int p_ownerPrincipalID, String /*N*/p_fileName, int p_ID, 
							Timestamp p_creationDate, int p_createdBy, int p_highestVersion,  boolean p_hasSubscriptions,
							int p_flags, int p_pathID, String /*N*/p_lifecycleState, int p_entryID)
	throws InternalException {
		PreparedStatement l_stmt = null;

		// The inner try closes the statement in its finally block. The outer catch therefore also
		// wraps a SQLException thrown by close() into an InternalException.
		try {
			try {
				String l_strRevisionSql;
				// The VERSIONING_FLAGS assignment is added only for revisionable entries. That
				// adds one placeholder just before the WHERE clause, and the binds below must add
				// p_flags under the same condition.
				if (p_revisionable) {
					l_strRevisionSql = ", VERSIONING_FLAGS = ? ";
				} else {
					l_strRevisionSql = "";
				}
				// Both UPDATEs run in one BEGIN ... END block. QUOTA uses DECODE to store NULL
				// when the bound quota is -1. FILE_SIZE uses DECODE to keep its current value when
				// the bound type is 'D', and to take the new size otherwise.
				l_stmt = p_dbcon.prepareStatement(new StringBuffer().
					append("BEGIN ").
					append("UPDATE XYF_FILES ").
					append("SET MIME_TYPE = ?, CONTENT_LANGUAGE = ?, QUOTA = DECODE(?,-1,NULL,?), FILE_SIZE = DECODE(?,'D',FILE_SIZE,?), ").
					append("REVISIONABLE_FLAG = ?, OWNER_DELETE_FLAG = ?, OWNER_WRITE_FLAG = ?, OWNER_INHERIT_DELETE_FLAG = ?, OWNER_INHERIT_WRITE_FLAG = ?, LAST_UPDATE_DATE = ?, LAST_UPDATED_BY = ?, LOGGING_FLAG = ?, HAS_LOCKS = ?, HAS_DEAD_PROPERTIES = ?, ").
					append("LATEST_VERSION = ?, PRE_MOVE_NAME = ?, QUOTA_LOCKED = ?, TRASHCAN_PATH = ?, OWNER_PRINCIPAL_ID = ?, CREATION_DATE = ?, CREATED_BY = ?, HIGHEST_VERSION = ?, HAS_SUBSCRIPTIONS = ?, LIFECYCLE_STATE = ?, ENTRY_ID = ? ").append(l_strRevisionSql).
					append("WHERE FILE_ID = ?; ").
					append("UPDATE XYF_URLS ").
					append("SET FULL_PATH = ?, ").
					append("PARENT_ID = ?, FILE_NAME = ?, PATH_ID = ? WHERE FILE_ID = ?; ").
					append("END;").toString() );

				// ii counts placeholders from 1 in the order they appear in the SQL. There are 27
				// for the XYF_FILES SET list, an optional VERSIONING_FLAGS, the FILE_ID filter,
				// then five for XYF_URLS: 33 or 34 in all.
				int ii = 1;
				l_stmt.setString(ii++, /*N*/p_contentType);
				l_stmt.setString(ii++, /*N*/p_contentLanguage);
				// The quota is bound twice for DECODE(?,-1,NULL,?). With -1 the column becomes
				// NULL; with 500 the first value is no match, so the column becomes 500.
				l_stmt.setLong(ii++, p_quota);
				l_stmt.setLong(ii++, p_quota);
				// The entry type goes into the DECODE test for FILE_SIZE, not into a column. With
				// type 'D' the bound p_fileSize is ignored.
				l_stmt.setString(ii++, p_type);
				l_stmt.setLong(ii++, p_fileSize);
				if (p_revisionable) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_ownerDeleteable) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_ownerWriteable) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_ownerChildInheritDeleteable) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_ownerChildInheritWriteable) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				l_stmt.setTimestamp(ii++, p_lastUpdateDate);
				l_stmt.setInt(ii++, p_lastUpdatedBy);
				if(p_logging) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_hasLocks) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				if(p_hasDeadProperties) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				l_stmt.setInt(ii++, p_latestVersion);
				// A null pre-move name is replaced before binding, so setUTF8String is never
				// called with null for this placeholder.
				if (p_preMoveName == null) {
					p_preMoveName = "";
				}
				((JDBCPreparedStatement)l_stmt).setUTF8String(ii++, /*N*/p_preMoveName);
				if(p_quotaLocked) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				((JDBCPreparedStatement)l_stmt).setUTF8String(ii++, /*N*/p_trashCanPath);
				l_stmt.setInt(ii++, p_ownerPrincipalID);
				l_stmt.setTimestamp(ii++, p_creationDate);
				l_stmt.setInt(ii++, p_createdBy);
				l_stmt.setInt(ii++, p_highestVersion);
				if(p_hasSubscriptions) {
					l_stmt.setString(ii++, "Y");
				} else {
					l_stmt.setString(ii++, "N");
				}
				l_stmt.setString(ii++, /*N*/p_lifecycleState);
				l_stmt.setInt(ii++, p_entryID);
				// VERSIONING_FLAGS sits after ENTRY_ID in the SQL, so p_flags is bound right after
				// p_entryID. Binding it unconditionally would shift every later placeholder by
				// one.
				if (p_revisionable) {
					l_stmt.setInt(ii++, p_flags);
				}
				
				// FILE_ID for the XYF_FILES WHERE clause. The next binds fill the XYF_URLS update:
				// FULL_PATH takes p_direntName and FILE_NAME takes p_fileName.
				l_stmt.setInt(ii++, p_ID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(ii++, /*N*/p_direntName);
				l_stmt.setInt(ii++, p_parentID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(ii++, /*N*/p_fileName);
				l_stmt.setInt(ii++, p_pathID);
				l_stmt.setInt(ii++, p_ID); //last one is for the FILE_ID in the XYF_URLS WHERE statement
				l_stmt.executeUpdate();
			} finally {
				if (l_stmt!=null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch (SQLException l_sqe) {
			// Any SQL failure, including one from close(), leaves the method as an
			// InternalException carrying the original SQLException.
			throw new InternalException("DirectoryEntrySql:60", l_sqe);
		}
	}

/**
	Handles the delete calls from the DirectoryEntry object for all delete scenarios.
 */
	public void commonDeleteLogic(JDBCConnection p_dbcon, int p_fileID) throws InternalException {
		PreparedStatement l_stmt = null;
		try {
			try {

				// The block declares M_ID from the first bind and reuses it for every table keyed
				// by FILE_ID. The two property tables compare PROPERTY_OWNER_ID against separate
				// binds, and the code supplies those as text.
				l_stmt = p_dbcon.prepareStatement("DECLARE M_ID NUMBER := ?; BEGIN " +
												  "DELETE FROM XYF_FILES WHERE FILE_ID = M_ID; " +
												  "DELETE FROM XYF_ENTRY_ACLS WHERE FILE_ID = M_ID; " +
												  "DELETE FROM XYF_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 0 AND PROPERTY_OWNER_ID = ?; " +
												  "DELETE FROM XYF_INDEXED_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 0 AND PROPERTY_OWNER_ID = ?; " +
												  "DELETE FROM XYF_PROPERTY_NAMESPACES WHERE PROPERTY_OWNER_TYPE = 0 AND PROPERTY_OWNER_ID = M_ID; " +
												  "DELETE FROM XYF_URLS WHERE FILE_ID = M_ID; END;");

				// The id fills M_ID directly. The same id is then bound as its decimal string for
				// the two PROPERTY_OWNER_ID comparisons.
				l_stmt.setInt(1, p_fileID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(2, p_fileID + "");
				((JDBCPreparedStatement)l_stmt).setUTF8String(3, p_fileID + "");
				// execute() runs all six DELETEs in one round trip. Rows absent from any table
				// simply delete nothing.
				l_stmt.execute();
			} finally {
				if (l_stmt!=null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch(SQLException l_se) {
			throw new InternalException("DirectoryEntrySql:70", l_se);
		}
	}

	/**
	 * Creates a new entry in one PL/SQL block: one XYF_FILES row, its ACL rows chosen by the
	 * clause built below, and one XYF_URLS row. The 35 binds follow the column order of the three
	 * statements.
	 */
	public void commonInsertLogic(JDBCConnection p_dbcon, int p_fileID, int p_parentID, String p_type, String /*N*/p_direntName,
								  int p_virtualServer, int p_ownerPrincipalID, String p_contentType, String /*N*/p_contentLanguage, long p_fileSize, boolean p_revisionable,
								  boolean p_ownerChildInheritDeleteable, boolean p_ownerChildInheritWriteable,
								  int p_versioningFlags, Timestamp p_creationDate, int p_createdBy, Timestamp p_lastUpdateDate,
								  int p_lastUpdatedBy, boolean p_logging, boolean p_hasLocks, boolean p_hasDeadProperties,
								  int p_latestVersion, long p_quota, boolean p_quotaLocked, boolean p_move, boolean p_trash,
								  String /*N*/p_preMoveName, String /*N*/p_trashCanPath, String /*N*/p_fileName,
								  DirectoryEntry p_inheritAceFromEntry, int p_highestVersion, boolean p_hasSubscriptions,
								  int p_pathID, int p_entryID)
	throws InternalException {

		String l_insertClause = "";

		// Boolean to indicate if the public ace should be used as the permissions to inherit.
		boolean l_usePublicAce = (p_inheritAceFromEntry == null ||
					  p_inheritAceFromEntry instanceof RootDirectory);

		// With no source entry, or a RootDirectory source, one ACL row is inserted with all eight
		// flags 'N'. Binds 28 and 29 then become the new file id and principal 1.
		if (l_usePublicAce) { // Create the permissions for this directories public ace
			l_insertClause = 
				" VALUES (?, ?, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N'); ";
		  
		} else if (p_inheritAceFromEntry instanceof FileSystemDirectory && (!p_move || p_trash)) {
			// A FileSystemDirectory source, when this is not a move or is a move into trash,
			// passes on only its inheritable rows, plus any row for principal 1. Each row's
			// child-inherit flags become both the direct and the child-inherit flags of the new
			// entry.
			l_insertClause =
			 		"SELECT ?, PRINCIPAL_ID, CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, "
					+ "CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG, CHILD_INHERIT_READ_FLAG, "
					+ "CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG "
					+ "FROM XYF_ENTRY_ACLS WHERE FILE_ID = ? AND (CHILD_INHERIT_READ_FLAG = 'Y' OR CHILD_INHERIT_WRITE_FLAG = 'Y' OR CHILD_INHERIT_DELETE_FLAG = 'Y' OR CHILD_INHERIT_PERMISSION_FLAG = 'Y' OR PRINCIPAL_ID = 1) ; ";

		} else { // Create the permissions for this directories parents protected copy   
			// For every other case, such as a move outside trash or a source that is not a
			// FileSystemDirectory, the source's ACL rows are copied unchanged. Both SELECT forms
			// bind the new file id first and the source FILE_ID second.
			l_insertClause = 
				 	"SELECT ?, PRINCIPAL_ID, READ_FLAG, WRITE_FLAG, "
					+ "DELETE_FLAG, PERMISSION_FLAG, CHILD_INHERIT_READ_FLAG, "
					+ "CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG "
					+ "FROM XYF_ENTRY_ACLS WHERE FILE_ID = ? ; ";
		  
		}

		PreparedStatement l_stmt = null;
		try {
			try {
				// Each ACL clause ends with "; ", so the XYF_URLS INSERT that follows stays a
				// separate statement inside the block.
				l_stmt = p_dbcon.prepareStatement(new StringBuffer().
					append("BEGIN ").
					append("INSERT INTO XYF_FILES ").
					append("(FILE_ID, FILE_TYPE_CODE, OWNER_PRINCIPAL_ID, ").
					append(" MIME_TYPE, CONTENT_LANGUAGE, FILE_SIZE, REVISIONABLE_FLAG, ").
					append(" OWNER_DELETE_FLAG, OWNER_WRITE_FLAG, ").
					append(" OWNER_INHERIT_DELETE_FLAG, OWNER_INHERIT_WRITE_FLAG, ").
					append(" VERSIONING_FLAGS, ").
					append(" CREATION_DATE, CREATED_BY, LAST_UPDATE_DATE, ").
					append(" LAST_UPDATED_BY, LOGGING_FLAG, HAS_LOCKS, HAS_DEAD_PROPERTIES, ").
					append(" LATEST_VERSION, QUOTA, QUOTA_LOCKED, ").
					append(" PRE_MOVE_NAME, TRASHCAN_PATH, HIGHEST_VERSION, ").
					append(" HAS_SUBSCRIPTIONS, ENTRY_ID) ").
					append(" VALUES (?, ?, ?, ").
					append(" ?, ?, ?, ?, ").
					append(" ?, ?, ").
					append(" ?, ?, ").
					append(" ?, ").
					append(" ?, ?, ?, ").
					append(" ?, ?, ?, ?, ").
					append(" ?, ?, ?, ").
					append(" ?, ?, ?, ").
					append("?, ?); ").
					append("INSERT INTO XYF_ENTRY_ACLS (FILE_ID, PRINCIPAL_ID, ").
					append("READ_FLAG, WRITE_FLAG, DELETE_FLAG, PERMISSION_FLAG, ").
					append("CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, ").
					append("CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG) ").
					append(l_insertClause).
					append("INSERT INTO XYF_URLS ").
					append("(FILE_ID, FULL_PATH, PARENT_ID, FILE_NAME, VIRTUAL_SERVER, PATH_ID) VALUES ").
					append("(?, ?, ?, ?, ?, ?); ").
					append("END;").toString() );

				// Positions 1 to 27 fill the XYF_FILES VALUES list in column order, starting with
				// FILE_ID.
				l_stmt.setInt(1, p_fileID);
				//create the XYF_FILES line
				l_stmt.setString(2, p_type);
				l_stmt.setInt(3, p_ownerPrincipalID);
				l_stmt.setString(4, p_contentType);
				l_stmt.setString(5, p_contentLanguage);
				l_stmt.setLong(6, p_fileSize);
				if(p_revisionable) {
					l_stmt.setString(7, "Y");
				} else {
					l_stmt.setString(7, "N");
				}

				if(p_ownerChildInheritDeleteable) {
					l_stmt.setString(8, "Y");
				} else {
					l_stmt.setString(8, "N");
				}
				if(p_ownerChildInheritWriteable) {
					l_stmt.setString(9, "Y");
				} else {
					l_stmt.setString(9, "N");
				}
				if(p_ownerChildInheritDeleteable) {
					l_stmt.setString(10, "Y");
				} else {
					l_stmt.setString(10, "N");
				}
				if(p_ownerChildInheritWriteable) {
					l_stmt.setString(11, "Y");
				} else {
					l_stmt.setString(11, "N");
				}

				l_stmt.setInt(12, p_versioningFlags);

				l_stmt.setTimestamp(13, p_creationDate);
				l_stmt.setInt(14, p_createdBy);
				l_stmt.setTimestamp(15, p_lastUpdateDate);
				l_stmt.setInt(16, p_lastUpdatedBy);
				if(p_logging) {
					l_stmt.setString(17, "Y");
				} else {
					l_stmt.setString(17, "N");
				}
				if(p_hasLocks) {
					l_stmt.setString(18, "Y");
				} else {
					l_stmt.setString(18, "N");
				}
				if(p_hasDeadProperties) {
					l_stmt.setString(19, "Y");
				} else {
					l_stmt.setString(19, "N");
				}
				l_stmt.setInt(20, p_latestVersion);
				// A quota of -1 is stored as SQL NULL, and the read query turns NULL back into -1
				// with NVL. For example, quota 1000 is stored as 1000.
				if (p_quota == -1)
					l_stmt.setNull(21, Types.INTEGER);
				else
					l_stmt.setLong(21, p_quota);
				if(p_quotaLocked) {
					l_stmt.setString(22, "Y");
				} else {
					l_stmt.setString(22, "N");
				}
				((JDBCPreparedStatement)l_stmt).setUTF8String(23, /*N*/p_preMoveName);
				((JDBCPreparedStatement)l_stmt).setUTF8String(24, /*N*/p_trashCanPath);

				l_stmt.setInt(25, p_highestVersion);
				if(p_hasSubscriptions) {
					l_stmt.setString(26, "Y");
				} else {
					l_stmt.setString(26, "N");
				}
				
				l_stmt.setInt(27, p_entryID);

				//create the XYF_ENTRY_ACLS line
				if (l_usePublicAce) {
					// Bind 28 is always the new file id. Bind 29 is either principal 1 in the
					// VALUES form or the source entry's id for the SELECT forms.
					l_stmt.setInt(28, p_fileID);
					l_stmt.setInt(29, 1);
				} else {
					l_stmt.setInt(28, p_fileID);
					l_stmt.setInt(29, p_inheritAceFromEntry.getID() );
				}

				//create the XYF_URLS line
				l_stmt.setInt(30, p_fileID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(31, /*N*/p_direntName);
				l_stmt.setInt(32, p_parentID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(33, /*N*/p_fileName);
				l_stmt.setInt(34, p_virtualServer);
				l_stmt.setInt(35, p_pathID);
				// All three INSERTs run in one round trip.
				l_stmt.execute();
			} finally {
				if (l_stmt!=null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch (SQLException l_sqe) {
			// The fixed code tags which method raised the wrapped SQLException.
			throw new InternalException("DirectoryEntrySql:540", l_sqe);
		}
	}

/**
	Copies the owner flags and the inheritable ACL entries of another entry onto this entry.
 */
	public void inheritPermissionsFromParent(JDBCConnection p_dbcon, boolean p_fromOwnerDeleteable, boolean p_fromOwnerWriteable, boolean p_fromOwnerChildInheritDeleteable, boolean p_fromOwnerChildInheritWriteable, int p_fileID, int p_fromFileID) throws InternalException {

		PreparedStatement l_stmt = null;
		try {
			try {
				// The owner flags are updated first. Then every existing ACL row of the target is
				// deleted before the copy, so a repeated call replaces the rows instead of
				// duplicating them. The copy uses the source's child-inherit flags as both the
				// direct and the inherited flags.
				l_stmt = p_dbcon.prepareStatement(
					"BEGIN UPDATE XYF_FILES SET OWNER_DELETE_FLAG = ?, OWNER_WRITE_FLAG = ?, OWNER_INHERIT_DELETE_FLAG = ?, OWNER_INHERIT_WRITE_FLAG = ? WHERE FILE_ID = ?; "
						+ "DELETE FROM XYF_ENTRY_ACLS WHERE FILE_ID = ?; "
						+ "INSERT INTO XYF_ENTRY_ACLS (FILE_ID, PRINCIPAL_ID, "
						+ " READ_FLAG, WRITE_FLAG, DELETE_FLAG, PERMISSION_FLAG, "
						+ " CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG) "
						+ " SELECT ?, PRINCIPAL_ID, "
						+ " CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG, "
						+ " CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG "
						+ " FROM XYF_ENTRY_ACLS "
						+ " WHERE FILE_ID = ?; END;");

				if (p_fromOwnerDeleteable) {
				 	l_stmt.setString(1, "Y");
				} else {
					l_stmt.setString(1, "N");
				}
				if (p_fromOwnerWriteable) {
					l_stmt.setString(2, "Y");
				} else {
					l_stmt.setString(2, "N");
				}
				
				if (p_fromOwnerChildInheritDeleteable) {
					l_stmt.setString(3, "Y");
				} else {
					l_stmt.setString(3, "N");
				}
				if (p_fromOwnerChildInheritWriteable) {
					l_stmt.setString(4, "Y");
				} else {
					l_stmt.setString(4, "N");
				}
				
			 	// Positions 5 to 7 all take the target id: the UPDATE filter, the DELETE filter
			 	// and the FILE_ID inserted by the SELECT. Position 8 selects the source rows.
			 	l_stmt.setInt(5, p_fileID); 
				l_stmt.setInt(6, p_fileID);
				l_stmt.setInt(7, p_fileID);
				l_stmt.setInt(8, p_fromFileID);
				l_stmt.executeUpdate();
			} finally {
				if (l_stmt!=null) {
					l_stmt.close();
				}
			}
		} catch (SQLException l_se) {
			throw new InternalException("DirectoryEntrySql:180",l_se );
		}
	}

/**
	get DirEnt w/ revision
 */

	public JDBCResultSetWrapper getDirectoryEntryWithRevisionFromFullPath(JDBCConnection p_dbcon, int p_virtualServer, String p_href, String p_rootDir, String p_secondLevelDir, int p_revision, int p_accessingUserPrincipalID) throws InternalException {
		// Both resources stay open when the method succeeds, because the returned wrapper receives
		// them.
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try {
			// The query outer-joins versions and blobs, so an entry with no version row still
			// returns one row with null version and blob columns. The joined XYF_BANDWIDTH_USAGE
			// row is the highest BANDWIDTH_ID among several matches: rows for the root directory,
			// the second-level directory and the path itself, rows whose DIRECTORY lies under the
			// second-level directory and is an ancestor of the path, and the row for N'/'. If no
			// branch matches, MAX gives NULL and no row is returned.
			l_stmt = p_dbcon.prepareStatement("SELECT XF.FILE_TYPE_CODE, " +
											"XU.FULL_PATH, XF.FILE_ID, XU.PARENT_ID, XF.MIME_TYPE, " +
											"XF.OWNER_PRINCIPAL_ID, XF.REVISIONABLE_FLAG, " +
											"XF.OWNER_DELETE_FLAG, XF.OWNER_WRITE_FLAG, " +
											"XF.CREATION_DATE, XF.CREATED_BY, XF.LAST_UPDATE_DATE, " +
											"XF.LAST_UPDATED_BY, " +
											"XF.FILE_SIZE, " +
											"NVL(XF.QUOTA,-1) QUOTA, XF.LOGGING_FLAG, " +
											"XF.HAS_LOCKS, XF.HAS_DEAD_PROPERTIES, " +
											"XF.LATEST_VERSION, XF.QUOTA_LOCKED, " +
											"XF.TRASHCAN_PATH, XF.PRE_MOVE_NAME, " +
											"XU.VIRTUAL_SERVER, " + 
											"XYF_PERMISSIONS.GET(XF.FILE_ID, ?), " +
											"XFV.FILE_VERSION_ID, XFV.CREATION_DATE, XFV.CREATED_BY, " +
											"XFV.VERSION, " + 
											"XFV.BLOB_ID, XB.BLOB_SIZE, XB.DATA, XB.STORAGE_STATE, " + 
											"XB.STORAGE_DATE, XB.STORAGE_LOCATION, XB.STORAGE_FILENAME, " +
											"XB.TEMPORARY_STORAGE_LOCATION, XB.TEMPORARY_STORAGE_FILENAME, " +
											"XB.REF_COUNT, XB.BLOB_STATE," +
                                            "XBU.PERIOD_START, XBU.BYTES_THIS_PERIOD, XBU.BYTES_TOTAL, XBU.BANDWIDTH_QUOTA, " + 
											"XB.DIGEST, " + 
											"XF.HIGHEST_VERSION, " + 
											"XF.VERSIONING_FLAGS, " + 
											"XF.CONTENT_LANGUAGE, " +
											"XB.RECOVER_DATE, " + 
											"XF.OWNER_INHERIT_DELETE_FLAG, " +
											"XF.OWNER_INHERIT_WRITE_FLAG, " + 
											"XFV.VER_COMMENT, " +
											"XF.HAS_SUBSCRIPTIONS, " +
											"XU.PATH_ID, XF.LIFECYCLE_STATE, XF.ENTRY_ID " +
									"FROM XYF_FILES XF, XYF_URLS XU, XYF_FILE_VERSIONS XFV, XYF_BLOBS XB, XYF_BANDWIDTH_USAGE XBU " + 
									"WHERE XF.FILE_ID = XFV.FILE_ID (+) AND " + 
									"XFV.BLOB_ID = XB.BLOB_ID (+) AND " +
									"XU.FILE_ID = XF.FILE_ID AND " +
									"XBU.BANDWIDTH_ID = (SELECT MAX(BANDWIDTH_ID) FROM " +
									" (SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? " + 
									" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? " +
									" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? " + 
									" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY LIKE ? || N'/%' AND ? LIKE DIRECTORY || N'/%' AND DIRECTORY_VIRTUAL_SERVER = ? " +
									" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = N'/')) " +
									" AND NVL(XFV.VERSION, -1) = DECODE(XFV.VERSION, NULL, -1, " +  //when null means there isn't a file version
									" DECODE(?,-1, XF.LATEST_VERSION,?))  AND " + 
									"XU.VIRTUAL_SERVER = ? AND " +
									"XU.FULL_PATH = ? ");

			// Bind 1 is the principal given to XYF_PERMISSIONS.GET. Binds 2 to 10 follow the UNION
			// ALL branches in order; the ancestor branch takes the second-level directory, the
			// path and the virtual server.
			l_stmt.setInt(1, p_accessingUserPrincipalID);
			((JDBCPreparedStatement)l_stmt).setUTF8String(2, /*N*/p_rootDir);
			l_stmt.setInt(3, p_virtualServer);
			((JDBCPreparedStatement)l_stmt).setUTF8String(4, /*N*/p_secondLevelDir);
			l_stmt.setInt(5, p_virtualServer);
			((JDBCPreparedStatement)l_stmt).setUTF8String(6, p_href);
			l_stmt.setInt(7, p_virtualServer);
			((JDBCPreparedStatement)l_stmt).setUTF8String(8, /*N*/p_secondLevelDir);
			((JDBCPreparedStatement)l_stmt).setUTF8String(9, p_href);
			l_stmt.setInt(10, p_virtualServer);

			// The revision is bound twice for DECODE(?,-1,LATEST_VERSION,?). For example, -1 with
			// LATEST_VERSION 3 keeps only the version 3 row, while 2 keeps version 2. A null
			// version passes the test because NVL and DECODE both yield -1.
			l_stmt.setInt(11, p_revision);
			l_stmt.setInt(12, p_revision);
			l_stmt.setInt(13, p_virtualServer);
			((JDBCPreparedStatement)l_stmt).setUTF8String(14, p_href);

			l_rset = l_stmt.executeQuery();

			// The caller owns the wrapper and, through it, the statement and result set.
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);

		} catch (SQLException l_sqe) {
			// On failure both resources are closed here. Errors from closing are ignored, so the
			// original SQLException is the one reported.
			try {
				if (l_rset!=null)
					l_rset.close();
				if (l_stmt!=null)
					l_stmt.close();
			} catch(SQLException l_sqe2) { }

			throw new InternalException("DirectoryEntrySql:100", l_sqe);
		}
	}

	/**
	 * Builds the SQL for querying the various columns associated with a DirectoryEntry object and its related tables. 
	 * @return String the prepared SQL Statement without the prepared statement parameters set. 
	 */	

	public String createDirEntQuerySql(int p_type, Vector p_inlineViews, String p_from, String p_where, String p_orderBy, boolean p_lockDBRow, int p_limit,
									   boolean p_fromRoot, JDBCConnection p_dbcon) {
		// Assembles one query with hints, a fixed column list, a FROM clause, the caller's filter
		// and optional ordering. It then adds an optional row limit and an optional row lock.
		StringBuffer l_sql = new StringBuffer(" SELECT "); 

		//if searching for collections with no inline views, add index hints for the optimizer
		if ((p_type == 1)&&((p_inlineViews==null)||(p_inlineViews.size()==0))) {
			// The optimizer hint is emitted only when p_type is 1 and there are no inline views.
			l_sql.append(" /*+  ");
			// The nested-loop join hint is left out when the search starts from the root.
			if (!p_fromRoot)
				l_sql.append(" USE_NL(XU XF XFIP) ");
			
			l_sql.append("INDEX(XF XYF_FILES_U1) INDEX(XU XYF_URLS_U1 XYF_URLS_N1) */ ");
		}

		// The single ? in this column list is the principal for XYF_PERMISSIONS.GET, so its bind
		// must come before any placeholder in p_from or p_where. The extra subquery sums
		// XYF_SIZE_OFFSET rows for the entry and is NULL when none exist.
		l_sql.append("  XF.FILE_TYPE_CODE, XU.FULL_PATH, XF.FILE_ID,   XU.PARENT_ID, XF.MIME_TYPE, XF.OWNER_PRINCIPAL_ID, XF.REVISIONABLE_FLAG,   XF.OWNER_DELETE_FLAG, XF.OWNER_WRITE_FLAG, XF.CREATION_DATE,   XF.CREATED_BY, XF.LAST_UPDATE_DATE, XF.LAST_UPDATED_BY,   (SELECT SUM(XO.FILE_SIZE) FROM XYF_SIZE_OFFSET XO   WHERE XO.FILE_ID = XU.FILE_ID),   XF.FILE_SIZE,   NVL(XF.QUOTA,-1) QUOTA, XF.LOGGING_FLAG,   XF.HAS_LOCKS, XF.HAS_DEAD_PROPERTIES, XF.LATEST_VERSION,   XF.QUOTA_LOCKED, XF.TRASHCAN_PATH,   XF.PRE_MOVE_NAME, XU.VIRTUAL_SERVER,   XYF_PERMISSIONS.GET(XF.FILE_ID, ?), XF.HIGHEST_VERSION,   XF.VERSIONING_FLAGS, XF.CONTENT_LANGUAGE,   XF.OWNER_INHERIT_DELETE_FLAG, XF.OWNER_INHERIT_WRITE_FLAG,   XF.HAS_SUBSCRIPTIONS, XU.PATH_ID, XF.LIFECYCLE_STATE, XF.ENTRY_ID,   XFIP.STRING1, XFIP.STRING2, XFIP.STRING3, XFIP.STRING4, XFIP.STRING5,   XFIP.LONG1, XFIP.LONG2, XFIP.LONG3, XFIP.LONG4, XFIP.LONG5,   XFIP.TIMESTAMP1, XFIP.TIMESTAMP2, XFIP.TIMESTAMP3, XFIP.TIMESTAMP4, XFIP.TIMESTAMP5,   XFIP.DISPLAY1, XFIP.DISPLAY2, XFIP.DISPLAY3, XFIP.DISPLAY4, XFIP.DISPLAY5,   XFIP.BIG_DECIMAL1, XFIP.BIG_DECIMAL2, XFIP.BIG_DECIMAL3, XFIP.BIG_DECIMAL4, XFIP.BIG_DECIMAL5 "); 

		l_sql.append(" FROM ");
		// A helper appends the table list, given p_from and the inline views, to the same buffer.
		getCreateDirectoryEntrySqlFromClause(l_sql, p_from, p_inlineViews, "");
		// "WHERE 1=1" lets p_where be empty, or a run of clauses each starting with AND, as
		// getReadableOnlyWhere and getDepthAndFullPathWhere return.
		l_sql.append(" WHERE 1=1 ");

		l_sql.append(p_where);

		// Ordering is skipped for a null, empty or single-space p_orderBy.
		if ((p_orderBy!=null)&&(p_orderBy.length()>0)&&(!p_orderBy.equals(" "))) {
			l_sql.append("ORDER BY ");
			l_sql.append(p_orderBy);
		}

		//Oracle specific: to add a limit clause, wrap the query and return only rows below the ROWNUM limit
		if (p_limit != -1) {
			// A limit of -1 means no limit. Otherwise the query is wrapped and ROWNUM is compared
			// to limit+1: with 10, "ROWNUM < 11" returns at most 10 rows, taken after the inner
			// ORDER BY.
			StringBuffer l_specialReturn = new StringBuffer(" SELECT * FROM (");
			l_specialReturn.append(l_sql);
			l_specialReturn.append(") ROWNUM_INLINE_VIEW ");
			l_specialReturn.append(" WHERE ROWNUM < ");
			l_specialReturn.append(p_limit+1);
			l_specialReturn.append(" ");

			l_sql = l_specialReturn;
		}

		// FOR UPDATE comes after the ROWNUM wrapping: Oracle allows it on the outermost query
		// only, where XF is seen through the inline view.
		if (p_lockDBRow) 
			l_sql.append(p_limit != -1 ? " FOR UPDATE OF ROWNUM_INLINE_VIEW.FILE_ID " : " FOR UPDATE OF XF.FILE_ID ");

		return l_sql.toString();
	}

	/**
	 * Needs three binds in order: the owner principal id, then the principal for each of the two
	 * XYF_PERMISSIONS.GET calls. Oracle's SUBSTR treats start position 0 as 1, so the tests
	 * compare the first 1 and first 11 characters.
	 */
	public String getReadableOnlyWhere() {
		return " AND (XF.OWNER_PRINCIPAL_ID = ? OR SUBSTR(XYF_PERMISSIONS.GET(XF.FILE_ID, ?),0,1) = 'Y' OR SUBSTR(XYF_PERMISSIONS.GET(XF.FILE_ID, ?),0,11) = 'NNNNNNNN00#') ";
	}
	/**
	 * Depth 0 matches the path alone, depth 1 adds its direct children, and depth 2 adds
	 * everything under it. p_fullPath must be the same value later passed as p_href to
	 * getDepthAndFullPathBinds.
	 */
	public String getDepthAndFullPathWhere(int p_depth, String p_fullPath) {
		// build WHERE on URLS
		StringBuffer l_depthWhere = new StringBuffer();
		// The virtual-server filter is always present and is always the first bind.
		l_depthWhere.append(" AND XU.VIRTUAL_SERVER = ? ");
		// depth 2 from the root needs no path restriction
		if (!((p_depth == 2) && ((p_fullPath.equals(""))||(p_fullPath.equals("/"))))) {

			// For depth 2 at the root ("" or "/"), this block is skipped entirely and only the
			// virtual-server filter remains.
			l_depthWhere.append(" AND (XU.FULL_PATH = ? ");

			if (p_depth == 1) {
				if ((p_fullPath.equals(""))||(p_fullPath.equals("/"))){
					// Children of the root are the rows whose PARENT_ID is 0, so no path lookup or
					// extra bind is needed.
					l_depthWhere.append("OR XU.PARENT_ID = 0 ");
				} else {
					// Looks up the parent's FILE_ID by path. This adds two binds, the path and the
					// virtual server.
					l_depthWhere.append("OR XU.PARENT_ID = (SELECT FILE_ID FROM XYF_URLS WHERE FULL_PATH = ? AND VIRTUAL_SERVER = ?) ");
				}
			} else if (p_depth == 2) {
				// The Java text "\\" yields one backslash in the SQL as the LIKE escape character.
				// The matching bind is the path escaped by JDBCUtil.escapeStandardLikeString.
				l_depthWhere.append("OR (XU.FULL_PATH LIKE ? || N'/%' ESCAPE N'\\' )");
			}
			l_depthWhere.append(") ");
		}
		return l_depthWhere.toString();
	}

	/**
	 * Appends the values for getDepthAndFullPathWhere in the same order. Example: depth 1 with
	 * "/a" gives [virtual server, {"/a"}, {"/a"}, virtual server]; depth 1 with "/" gives [virtual
	 * server, {"/"}]; depth 2 with "/" gives only [virtual server].
	 */
	public void getDepthAndFullPathBinds(int p_depth, Vector p_binds, int p_virtualServer, String p_href) throws InternalException {
		p_binds.addElement(new Integer(p_virtualServer));

		// binds must match the clauses built by getDepthAndFullPathWhere
		if (!((p_depth == 2) && ((p_href.equals(""))||(p_href.equals("/"))))) {
			// Each string is added as a one-element String array, the same form used for every
			// string bind here; integers are added as Integer.
			p_binds.addElement(new String[] { p_href });

			if (p_depth == 2) {
				// Depth 2 binds the escaped path for the LIKE pattern, after the unescaped path
				// used by the equality test.
				p_binds.addElement(new String[] { JDBCUtil.escapeStandardLikeString(p_href) });
			} else if(p_depth == 1) {
				if ((!p_href.equals(""))&&(!p_href.equals("/"))) {
					// These two values fill the parent-lookup subquery, which the where clause
					// adds only for a non-root path at depth 1.
					p_binds.addElement(new String[] { p_href });
					p_binds.addElement(new Integer(p_virtualServer));
				}
			}
		}
	}
} // end of class

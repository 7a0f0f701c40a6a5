/*
 * Oracle-specific SQL that removes, replaces or repoints file revisions while keeping each blob's
 * reference count in step with the version rows that point at it. Each method prepares one
 * statement, usually an anonymous PL/SQL block so that several DML statements run in one call,
 * binds positional parameters, executes it, closes it in a finally block and wraps any
 * SQLException in an InternalException. When a decrement takes a blob's REF_COUNT from 1 to 0, the
 * same update also sets BLOB_STATE to 'D' and clears DIGEST. None of the methods commit or roll
 * back; that is left to the connection's owner.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Oracle overrides of the generic RevisionSql statements, written as PL/SQL blocks that bundle the
 * blob, history and version changes for one operation.
 */
public class RevisionSql extends com.bridelin.fileSystem.sql.RevisionSql
{

  /**
   * Registers this class's header string with ClassVersionCache once, when the class is loaded.
   */
  static
  {
    ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/RevisionSql.java,v 51.2 2006/09/13 02:09:31 devuser Exp $");
  }

  /**
   * Runs in order: it decrements the blob of one file version, copies that version into
   * XYF_DELETE_HISTORY, then deletes the version row and its plain and indexed property rows with
   * owner type 0. The history copy comes before the version delete because it joins
   * XYF_FILE_VERSIONS to read the version's data. It always returns true, and failures surface
   * only as InternalException.
   */
  @Override
	public boolean deleteRevision(JDBCConnection p_dbcon,
			Timestamp p_deletionDate, int p_deletingUser, int p_fileID,
			int p_version, String p_fullPath, int p_virtualServerID)
			throws InternalException 
	{
		PreparedStatement l_stmt = null;
		try {
			try {
				// In an Oracle UPDATE every SET expression sees the row's old values, so
				// DECODE(REF_COUNT, 1, ...) tests the count before the decrement. For example, a
				// count of 1 becomes 0 with state 'D' and a null digest, while a count of 3
				// becomes 2 and keeps its state and digest.
				l_stmt = p_dbcon
						.prepareStatement(
								"BEGIN UPDATE XYF_BLOBS SET REF_COUNT = REF_COUNT - 1," +
								"         BLOB_STATE = DECODE(REF_COUNT, 1,'D', BLOB_STATE)," +
								"         DIGEST = DECODE(REF_COUNT, 1, NULL, DIGEST) " +
								" WHERE BLOB_ID IN (SELECT BLOB_ID " +
								" FROM XYF_FILE_VERSIONS " +
								" WHERE FILE_ID = ? AND VERSION = ?); " +
								"INSERT INTO XYF_DELETE_HISTORY (FILE_VERSION_ID, FILE_ID, FULL_PATH, VIRTUAL_SERVER, " +
								" REVISION, DELETION_DATE, FILE_SIZE, DELETING_PRINCIPAL_ID, " +
								" BLOB_ID, STORAGE_LOCATION_ID, STORAGE_FILENAME) " +
								" SELECT V.FILE_VERSION_ID, V.FILE_ID, " +
								" ?, ?, " + // full path, virtual server id
								" V.VERSION, ?, B.BLOB_SIZE, ?, " +
								" B.BLOB_ID, B.STORAGE_LOCATION, " +
								" B.STORAGE_FILENAME " +
								" FROM XYF_FILE_VERSIONS V, XYF_BLOBS B " +
								" WHERE     V.BLOB_ID = B.BLOB_ID " +
								" AND V.FILE_ID = ? AND V.VERSION = ?; " +
								"DELETE FROM XYF_FILE_VERSIONS WHERE FILE_ID = ? AND VERSION = ?; " +
								"DELETE FROM XYF_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 0 AND PROPERTY_OWNER_ID = ? AND VERSION_NUMBER = ?; " +
								"DELETE FROM XYF_INDEXED_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 0 AND PROPERTY_OWNER_ID = ? AND VERSION_NUMBER = ?; " +
								"END;");

				// Binding follows placeholder order: 1-2 for the blob subquery, 3-6 for path,
				// server, date and user, 7-8 for the history filter, then file and version pairs
				// for the version, property and indexed-property deletes. The setUTF8String cast
				// needs the connection to return a JDBCPreparedStatement, or a ClassCastException
				// is thrown.
				l_stmt.setInt(1, p_fileID);
				l_stmt.setInt(2, p_version);
				((JDBCPreparedStatement) l_stmt).setUTF8String(3, p_fullPath);
				l_stmt.setInt(4, p_virtualServerID);
				l_stmt.setTimestamp(5, p_deletionDate);
				l_stmt.setInt(6, p_deletingUser);
				l_stmt.setInt(7, p_fileID);
				l_stmt.setInt(8, p_version);
				l_stmt.setInt(9, p_fileID);
				l_stmt.setInt(10, p_version);
				l_stmt.setInt(11, p_fileID);
				l_stmt.setInt(12, p_version);
				l_stmt.setInt(13, p_fileID);
				l_stmt.setInt(14, p_version);

				l_stmt.execute();
			} finally {
				if (l_stmt != null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} // try
		catch (SQLException l_sqe) {
			// The tag string only labels where the failure occurred; the SQLException is kept as
			// the cause.
			throw new InternalException("RevisionSql:174", l_sqe);
		} // catch
		return true;
	} // deleteRevision

  /**
   * Removes every version of a file at once. Counts are lowered per blob by the number of this
   * file's versions that share it, rather than by one per row.
   */
  @Override
	public void deleteRevisions(JDBCConnection p_dbcon,
			Timestamp p_deletionDate, int p_deletingUser, int p_fileID,
			String p_fullPath, int p_virtualServerID) throws InternalException {
		PreparedStatement l_refCountStmt = null;
		// Both statements are prepared before either runs, so if the second prepare fails, the
		// finally block still closes the first.
		PreparedStatement l_historyStmt = null;
		try {
			try 
			{
				// Example: a blob with REF_COUNT 3 used by two versions of this file drops to 1
				// and keeps its state. With REF_COUNT 2, it drops to 0, and the DECODE compares
				// the old count, 2, with the subquery count, 2, so the blob is marked 'D' and its
				// digest cleared.
				l_refCountStmt = p_dbcon
						.prepareStatement(
								// Reduce the REF_COUNT of the XYF_BLOB row based on the number
								// of convergent XYF_FILE_VERSION rows that share the BLOB_ID
								"UPDATE XYF_BLOBS SET XYF_BLOBS.REF_COUNT = XYF_BLOBS.REF_COUNT -" +
								"                        (SELECT COUNT(-1) FROM XYF_FILE_VERSIONS XV WHERE XV.BLOB_ID = XYF_BLOBS.BLOB_ID AND XV.FILE_ID = ?)," +
								// Change the BLOB_STATE to DELETED ('D') iff all of the convergent
								// XYF_FILE_VERSION rows have been removed
								"                      XYF_BLOBS.BLOB_STATE = DECODE(XYF_BLOBS.REF_COUNT," +
								"                        (SELECT COUNT(-1) FROM XYF_FILE_VERSIONS XV WHERE XV.BLOB_ID = XYF_BLOBS.BLOB_ID AND XV.FILE_ID = ?)" +
								"                                                     , 'D', XYF_BLOBS.BLOB_STATE)," +
								// Clear the checksum iff all of the convergent
								// XYF_FILE_VERSION rows have been removed
								"                      XYF_BLOBS.DIGEST = DECODE(XYF_BLOBS.REF_COUNT," +
								"                        (SELECT COUNT(-1) FROM XYF_FILE_VERSIONS XV WHERE XV.BLOB_ID = XYF_BLOBS.BLOB_ID AND XV.FILE_ID = ?)" +
								"                                                     , NULL, XYF_BLOBS.DIGEST) " +
								" WHERE XYF_BLOBS.BLOB_ID IN (SELECT BLOB_ID " +
								" FROM XYF_FILE_VERSIONS " +
								" WHERE FILE_ID = ?) ");

				// copy all the existing revisions to the delete history, then delete them
				l_historyStmt = p_dbcon
						.prepareStatement("BEGIN " +
										  "INSERT INTO XYF_DELETE_HISTORY (FILE_VERSION_ID, FILE_ID, FULL_PATH, VIRTUAL_SERVER, " +
										  " REVISION, DELETION_DATE, FILE_SIZE, DELETING_PRINCIPAL_ID, " +
										  " BLOB_ID, STORAGE_LOCATION_ID, STORAGE_FILENAME )" +
										  " SELECT V.FILE_VERSION_ID, V.FILE_ID, " +
										  " ?, ?, " + // full path, virtual server id
										  " V.VERSION, ?, B.BLOB_SIZE, ?, " +
										  " B.BLOB_ID, B.STORAGE_LOCATION, " +
										  " B.STORAGE_FILENAME " +
										  " FROM XYF_FILE_VERSIONS V, XYF_BLOBS B " +
										  " WHERE V.BLOB_ID = B.BLOB_ID " +
										  " AND V.FILE_ID = ?; " +
										  "DELETE FROM XYF_FILE_VERSIONS WHERE FILE_ID = ?; " +
										  "END; ");

				// set the parameters for ref count and digest
				l_refCountStmt.setInt(1, p_fileID);
				// Placeholders 1 to 3 feed the three identical count subqueries, which need
				// separate binds; placeholder 4 limits the update to blobs used by this file.
				l_refCountStmt.setInt(2, p_fileID);
				l_refCountStmt.setInt(3, p_fileID);
				// This update must run before l_historyStmt, because every count subquery reads
				// XYF_FILE_VERSIONS rows that l_historyStmt deletes.
				l_refCountStmt.setInt(4, p_fileID);

				// update ref count, digest
				l_refCountStmt.executeUpdate();

				// set the parameters
				int ii = 1;
				((JDBCPreparedStatement) l_historyStmt).setUTF8String(ii++, p_fullPath);
				// The ii counter follows placeholder order in l_historyStmt: path, server, date, user,
				// then file ID for the copy and again for the delete.
				l_historyStmt.setInt(ii++, p_virtualServerID);
				l_historyStmt.setTimestamp(ii++, p_deletionDate);
				l_historyStmt.setInt(ii++, p_deletingUser);
				l_historyStmt.setInt(ii++, p_fileID);
				l_historyStmt.setInt(ii++, p_fileID);

				// copy and delete
				l_historyStmt.execute();
			} finally {
				if (l_refCountStmt != null) {
					l_refCountStmt.close();
					l_refCountStmt = null;
				}
				if (l_historyStmt != null) {
					l_historyStmt.close();
					l_historyStmt = null;
				}
			}
		} // try
		catch (SQLException l_sqe) {
			// The tag string only labels where the failure occurred; the SQLException is kept as
			// the cause.
			throw new InternalException("RevisionSql:248", l_sqe);
		} // catch
	}

  /**
   * Replaces the content of an existing version row in place. It releases one reference on the old
   * blob, then points the row at the new blob and resets its creation date and creator.
   */
  @Override
	public void overlayRevision(JDBCConnection p_dbcon, int p_revID,
			int p_creatingUser, Timestamp p_creationDate, int p_blobID,
			int p_oldBlobID) throws InternalException {
		PreparedStatement l_stmt = null;
		try {
			try {
				l_stmt = p_dbcon
						.prepareStatement("BEGIN UPDATE XYF_BLOBS SET REF_COUNT = REF_COUNT - 1, " +
										  "        BLOB_STATE = DECODE(REF_COUNT, 1, 'D', BLOB_STATE), " +
										  "        DIGEST = DECODE(REF_COUNT, 1, NULL, DIGEST) " +
										  " WHERE BLOB_ID = ?; " +

										  "UPDATE XYF_FILE_VERSIONS " +
										  " SET CREATION_DATE = ?, " +
										  "     CREATED_BY    = ?, " +
										  "     BLOB_ID       = ? " +
										  "WHERE FILE_VERSION_ID = ?; " +
										  "END; ");

				// The old blob is bound first because the decrement statement comes first in the
				// block; binds 2-5 fill the version update.
				l_stmt.setInt(1, p_oldBlobID);

				l_stmt.setTimestamp(2, p_creationDate);
				l_stmt.setInt(3, p_creatingUser);
				l_stmt.setInt(4, p_blobID);
				l_stmt.setInt(5, p_revID);

				l_stmt.execute();
			} finally {
				if (l_stmt != null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch (SQLException l_sqe) {
			throw new InternalException("RevisionSql:20", l_sqe);
		}
	}

  /**
   * Replaces the version p_latestFileVersion of a file. It releases the old blob, copies the
   * current row to the delete history, then rewrites that same row with a new FILE_VERSION_ID,
   * date, user and blob. The CASE expressions behave like the DECODE used elsewhere and read the
   * pre-decrement REF_COUNT.
   */
  @Override
	public void overwriteRevision(JDBCConnection p_dbcon, int p_user,
			Timestamp p_date, int p_fileID, String p_fullPath,
			int p_newfileVersionID, int p_latestFileVersion,
			int p_virtualServerID, int p_blobID, int p_oldBlobID)
			throws InternalException {
		PreparedStatement l_stmt = null;
		try {
			try {			  // p_latestFileVersion used to get the version of the revision that will be deleted

				// The history insert must come before the version update, because it reads the
				// row's old FILE_VERSION_ID and blob, which the update replaces.
				l_stmt = p_dbcon
						.prepareStatement(
								"BEGIN " +
								"UPDATE XYF_BLOBS SET REF_COUNT = REF_COUNT - 1, " +
								"     BLOB_STATE = CASE WHEN REF_COUNT = 1 THEN 'D' ELSE BLOB_STATE END, " +
								"     DIGEST = CASE WHEN REF_COUNT = 1 THEN NULL ELSE DIGEST END " +
								" WHERE BLOB_ID = ?; " +

								"INSERT INTO XYF_DELETE_HISTORY " +
								"     (FILE_VERSION_ID, FILE_ID, FULL_PATH, VIRTUAL_SERVER, " +
								"     REVISION, DELETION_DATE, FILE_SIZE, DELETING_PRINCIPAL_ID, " +
								"     BLOB_ID, STORAGE_LOCATION_ID, STORAGE_FILENAME) " +
								"     SELECT V.FILE_VERSION_ID, V.FILE_ID, " +
								"      ?, ?, ?, ?, B.BLOB_SIZE, ?, " +
								"     B.BLOB_ID, B.STORAGE_LOCATION, " +
								"     B.STORAGE_FILENAME " +
								"     FROM XYF_FILE_VERSIONS V, XYF_BLOBS B " +
								" WHERE V.BLOB_ID = B.BLOB_ID " +
								"     AND V.FILE_ID = ? AND V.VERSION = ?; " +

								"UPDATE XYF_FILE_VERSIONS SET FILE_VERSION_ID = ?, " +
								"     CREATION_DATE = ?, " +
								"     CREATED_BY    = ?, " +
								"     BLOB_ID       = ? " +
								" WHERE FILE_ID = ? AND " +
								"     VERSION = ?; " +
								" END; ");

				// Binds 2-8 fill the history row. The revision column takes p_latestFileVersion
				// directly, and p_date and p_user serve as both deletion date and deleter here and
				// as creation date and creator in binds 10-11.
				l_stmt.setInt(1, p_oldBlobID);

				((JDBCPreparedStatement) l_stmt).setUTF8String(2, p_fullPath);
				l_stmt.setInt(3, p_virtualServerID);
				l_stmt.setInt(4, p_latestFileVersion);
				l_stmt.setTimestamp(5, p_date);
				l_stmt.setInt(6, p_user);
				l_stmt.setInt(7, p_fileID);
				l_stmt.setInt(8, p_latestFileVersion);

				l_stmt.setInt(9, p_newfileVersionID);
				l_stmt.setTimestamp(10, p_date);
				l_stmt.setInt(11, p_user);
				l_stmt.setInt(12, p_blobID);
				l_stmt.setInt(13, p_fileID);
				l_stmt.setInt(14, p_latestFileVersion);

				l_stmt.execute();
			} finally {
				if (l_stmt != null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch (SQLException l_sqe) {
			throw new InternalException("RevisionSql:422", l_sqe);
		}
	}

  /**
   * Repoints one version row to another blob in three steps: it releases the blob the row uses
   * now, sets the new blob ID, and then refreshes XYF_FILES.FILE_SIZE. The order matters, because
   * the first subquery must read the old BLOB_ID before the second update overwrites it.
   */
  @Override
	public void setBlobID(JDBCConnection p_dbcon, int p_fileVersionID,
			int p_blobID) throws InternalException {

		PreparedStatement l_stmt = null;
		try {
			try {
				// The size update reaches XYF_FILES only when this version is the file's
				// LATEST_VERSION. For example, repointing version 3 of a file whose latest is 5
				// leaves the file size unchanged.
				l_stmt = p_dbcon
						.prepareStatement("BEGIN " +
										  "  UPDATE XYF_BLOBS SET " +
										  "     REF_COUNT = REF_COUNT - 1, " +
										  "     BLOB_STATE = DECODE(REF_COUNT, 1, 'D', BLOB_STATE), " +
										  "     DIGEST = DECODE(REF_COUNT, 1, NULL, DIGEST) " +
										  "   WHERE BLOB_ID IN (SELECT BLOB_ID FROM XYF_FILE_VERSIONS XFV WHERE XFV.FILE_VERSION_ID = ?); " +
										  " UPDATE XYF_FILE_VERSIONS SET " +
										  "     BLOB_ID = ? " +
										  "  WHERE FILE_VERSION_ID = ? ; " +
										  "  UPDATE XYF_FILES SET FILE_SIZE = " +
										  "     (SELECT BLOB_SIZE FROM XYF_BLOBS XFB WHERE XFB.BLOB_ID = ?) " +
										  "  WHERE FILE_ID IN " +
										  "    (SELECT XF.FILE_ID FROM XYF_FILE_VERSIONS XFV, XYF_FILES XF " +
										  "     WHERE XF.FILE_ID = XFV.FILE_ID AND " +
										  "     XF.LATEST_VERSION = XFV.VERSION " +
										  "     AND XFV.FILE_VERSION_ID = ?); " +
										  " END;");

				// Binds 1, 3 and 5 are the version ID for the decrement, the repoint and the
				// latest-version check; binds 2 and 4 are the new blob for the repoint and the
				// size lookup.
				l_stmt.setInt(1, p_fileVersionID);
				l_stmt.setInt(2, p_blobID);
				l_stmt.setInt(3, p_fileVersionID);
				l_stmt.setInt(4, p_blobID); //used for updating XYF_FILES filesize column
				l_stmt.setInt(5, p_fileVersionID); //used for updating XYF_FILES filesize column

				l_stmt.execute();
			} finally {
				if (l_stmt != null) {
					l_stmt.close();
					l_stmt = null;
				}
			}
		} catch (SQLException l_sqle) {
			// The tag string only labels where the failure occurred; the SQLException is kept as
			// the cause.
			throw new InternalException("RevisionSql:600", l_sqle);
		}
	}

}

/*
 * Declares, without bodies, the revision operations that a concrete subclass must supply. Each one
 * takes the caller's JDBCConnection and reports failure as an InternalException.
 */
package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.Timestamp;

/**
 * The SQL of Revision: the file versions, the reference counts of their blobs and the delete history.
 */
public abstract class RevisionSql
{
	public abstract boolean deleteRevision(JDBCConnection p_dbcon, Timestamp p_deletionDate, int p_deletingUser, int p_fileID,
			int p_version, String p_fullPath, int p_virtualServerID) throws InternalException;

	/**
	 * Unlike deleteRevision, it takes no version number and returns nothing.
	 */
	public abstract void deleteRevisions(JDBCConnection p_dbcon, Timestamp p_deletionDate, int p_deletingUser, int p_fileID,
			String p_fullPath, int p_virtualServerID) throws InternalException;

	/**
	 * Like overwriteRevision, it is given both the new blob ID and the old one.
	 */
	public abstract void overlayRevision(JDBCConnection p_dbcon, int p_revID, int p_creatingUser, Timestamp p_creationDate,
			int p_blobID, int p_oldBlobID) throws InternalException;

	public abstract void overwriteRevision(JDBCConnection p_dbcon, int p_user, Timestamp p_date, int p_fileID, String p_fullPath,
			int p_newfileVersionID, int p_latestFileVersion, int p_virtualServerID, int p_blobID, int p_oldBlobID)
			throws InternalException;

	public abstract void setBlobID(JDBCConnection p_dbcon, int p_fileVersionID, int p_blobID) throws InternalException;
}

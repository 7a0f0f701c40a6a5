package com.bridelin.storageServer.admin.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RecoveryManagerSql extends com.bridelin.storageServer.admin.sql.RecoveryManagerSql
{
    static { ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/storageServer/admin/sql/oracle/RecoveryManagerSql.java,v 51.2 2005/12/28 22:28:29 devthree Exp $"); }
    
	/**
	 * This method returns a JDBCResultSetWrapper that contains the list of files that should be in the storage location.
	 * @param dbcon a connection object
	 * @param storageLocationID the internal ID of the storage location
	 * @exception InternalException on failure on the database or jdbc
	 * @return returns a JDBCResultSetWrapper object
	 */
	public JDBCResultSetWrapper getDBFiles(JDBCConnection dbcon, int storageLocationID) throws InternalException
	{

		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql;

		/*
		The index hint forces the optimizer to use the XYF_BLOBS_U1 index
		*/
		sql = "SELECT /*+ INDEX(XYF_BLOBS XYF_BLOBS_U1) */" +
			"STORAGE_FILENAME "  +
                             "FROM XYF_BLOBS " +
			 "WHERE STORAGE_LOCATION = ? AND STORAGE_STATE != ? " +
			 "ORDER BY BLOB_ID ";

		try {
			stmt = dbcon.prepareStatement(sql);
			stmt.setInt(1, storageLocationID);
			// storage state to exclude
			stmt.setInt(2, 70);
			rset = stmt.executeQuery();
			// The open statement and result set belong to the returned wrapper; the caller must
			// close it.
			return dbcon.getJDBCResultSetWrapper(stmt, rset);
		} catch (SQLException sqle) {
			try {
				if (rset != null) rset.close();
				if (stmt != null) stmt.close();
			} catch (SQLException se) {}
			throw new InternalException("RecoveryManagerSql:159", sqle);
		}
	}




}

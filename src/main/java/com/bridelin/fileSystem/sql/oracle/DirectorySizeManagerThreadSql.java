/*
 * Works through XYF_SIZE_OFFSET_COMMITTED one row at a time, taking the lowest OFFSET_ID first.
 * For each row, one transaction adds the size to the XYF_FILES entry, removes the matching
 * XYF_SIZE_OFFSET row and deletes the committed row. The three statements are prepared once and
 * reused on every pass. The loop ends when the check query finds no row.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL class for DirectorySizeManagerThread
 */
public class DirectorySizeManagerThreadSql extends com.bridelin.fileSystem.sql.DirectorySizeManagerThreadSql 
{
	static
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/DirectorySizeManagerThreadSql.java,v 51.0 2005/11/03 01:55:23 devuser3 Exp $");
	}
	
	/**
	 * Applies the committed size offsets to the file sizes, one offset per transaction
	 * @param p_dbcon The database connection on which to issue the query
	 * @throws InternalException
	 */
	public void applyCommitted(JDBCConnection p_dbcon) throws InternalException
	{
		PreparedStatement l_applyStmt = null;
		PreparedStatement l_deleteStmt = null;
		PreparedStatement l_checkStmt = null;
		int l_fileID = 0;
		int l_offsetID = 0;
		long l_fileSize = 0;
		ResultSet l_rset = null;
		
		// MIN(OFFSET_ID) picks the oldest pending offset; on an empty table the subquery is NULL
		// and no row is returned, which ends the loop.
		String l_checkSql = "SELECT OFFSET_ID, FILE_ID, FILE_SIZE FROM XYF_SIZE_OFFSET_COMMITTED WHERE OFFSET_ID = " +
				"(SELECT MIN(OFFSET_ID) FROM XYF_SIZE_OFFSET_COMMITTED)";
			
		// An anonymous PL/SQL block sends the file-size update and the XYF_SIZE_OFFSET delete to
		// the server as one call.
		String l_applySql = "BEGIN UPDATE XYF_FILES SET FILE_SIZE = FILE_SIZE + ? WHERE FILE_ID = ?;" +
				" DELETE FROM XYF_SIZE_OFFSET WHERE OFFSET_ID = ?; END; ";
			
		// The delete matches all three values that were read, so it removes a row only if that row
		// is unchanged since the check query.
		String l_deleteSql = "DELETE FROM XYF_SIZE_OFFSET_COMMITTED WHERE OFFSET_ID = ? AND FILE_ID = ? AND FILE_SIZE = ? ";
			
		try
		{
			try
			{
				l_checkStmt = p_dbcon.prepareStatement(l_checkSql);
				l_applyStmt = p_dbcon.prepareStatement(l_applySql);
				l_deleteStmt = p_dbcon.prepareStatement(l_deleteSql); 
				while(true)
				{
					// The query runs again on each pass, so a row deleted and committed in the
					// previous pass is no longer returned.
					l_rset =  l_checkStmt.executeQuery();
					if(l_rset.next())
					{
						l_offsetID = l_rset.getInt(1);
						l_fileID = l_rset.getInt(2);
						l_fileSize = l_rset.getLong(3);
						// Update the file size, remove row from XYF_SIZE_OFFSET
						l_applyStmt.setLong(1, l_fileSize);
						l_applyStmt.setInt(2, l_fileID);
						l_applyStmt.setInt(3, l_offsetID);
						l_applyStmt.execute();
			
						//Remove row from XYF_SIZE_OFFSET_COMMITTED
						l_deleteStmt.setInt(1, l_offsetID);
						l_deleteStmt.setInt(2, l_fileID);
						l_deleteStmt.setLong(3, l_fileSize);
						int l_count = l_deleteStmt.executeUpdate();
						// A count other than one means the row had already gone or changed. The
						// file-size update is rolled back, and the loop retries from a fresh
						// query.
						if(l_count != 1)
						{
							p_dbcon.rollback();
							continue;
						}
						// The commit makes the size update and both deletes durable together.
						p_dbcon.commit();
					}
					else
					{
						// Ends the open transaction before leaving the loop, with no changes
						// pending.
						p_dbcon.rollback();
						break; // All committed records deleted!!  Done
					}
				}
			}
			finally
			{
				if( l_rset != null ) l_rset.close();
				if( l_applyStmt != null ) l_applyStmt.close();
				if( l_deleteStmt != null ) l_deleteStmt.close();
				if( l_checkStmt != null ) l_checkStmt.close();
			}
		}
		catch (SQLException l_se)
		{
			// Undoes any half-applied offset and ignores a failed rollback, so the original
			// SQLException is the one wrapped.
			try{ p_dbcon.rollback(); }
			catch( SQLException l_sqe2 ){}
			throw new InternalException("DirSizeMgrThrdSql:109", l_se);
		}
	}
	
}

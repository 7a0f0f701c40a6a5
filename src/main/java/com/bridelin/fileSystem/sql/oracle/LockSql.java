package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Oracle Lock sql
 */
public class LockSql extends com.bridelin.fileSystem.sql.LockSql
{
	
	static 
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/LockSql.java,v 51.2 2005/12/28 22:28:23 devuser1 Exp $");
	}

	/**
	 * Returns one lock record, locked for update, whose expiration date
	 * is before the value passed in.
	 */
	public JDBCResultSetWrapper getExpiredLock(JDBCConnection p_dbcon, Timestamp p_rightNow) throws InternalException
	{
		PreparedStatement l_pstmt=null;
		ResultSet l_rset=null;

		try
		{
			//The row lock taken below is held until the caller commits
			p_dbcon.setNeedToCommit(true);

			l_pstmt = p_dbcon.prepareStatement(
						"SELECT LOCK_ID FROM XYF_LOCKS WHERE EXPIRATION_DATE < ? AND ROWNUM < 2 FOR UPDATE ");

			l_pstmt.setTimestamp(1,p_rightNow);
			l_rset= l_pstmt.executeQuery();
			// The statement and result set are owned by the returned wrapper; they are closed here
			// only on failure.
			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
		}
		catch (SQLException l_se)
		{
			try 
			{ 
				if( l_rset != null ) l_rset.close(); 
				if( l_pstmt != null ) l_pstmt.close(); 
			}
			catch( SQLException l_sqe2 ) 
			{}
				
			throw new InternalException("LockSql:61", l_se);
		}
		
	}
}

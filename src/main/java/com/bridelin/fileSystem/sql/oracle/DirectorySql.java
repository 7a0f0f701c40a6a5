/*
 * Takes row locks with SELECT ... FOR UPDATE on the XYF_FILES rows for a directory and every path
 * beneath it on one virtual server, finding them through XYF_URLS. Nothing here commits, so the
 * locks stay held until the caller's transaction ends.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DirectorySql extends com.bridelin.fileSystem.sql.DirectorySql
{
	static 
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/DirectorySql.java,v 51.2 2006/03/16 00:14:03 devuser1 Exp $");
	}
	
	/**
	 * This overriding method acquires a "SELECT FOR UPDATE" lock on the rows in the XYF_FILES table
	 * of the directory and of every path below it.
	 */
	public void lockDBDepthInfinity(JDBCConnection p_dbcon, int p_vsID, String p_directoryName) throws InternalException
	{
		PreparedStatement l_stmt = null;
		
		try
		{
			try
			{
				// The selected -1 is never read; running the query is what takes the locks. The
				// hints point Oracle at the named indexes.
				l_stmt = p_dbcon.prepareStatement("SELECT  /*+ INDEX(XYF_FILES XYF_FILES_U1) */ -1 FROM XYF_FILES WHERE FILE_ID IN " +
						" (SELECT /*+ INDEX(XU XYF_URLS_U1) */ FILE_ID " +
						" FROM XYF_URLS XU WHERE VIRTUAL_SERVER = ? AND (FULL_PATH = ? OR " + 
						" FULL_PATH LIKE ? || N'/%' ESCAPE N'\\')) FOR UPDATE");

				// Parameter 2 matches the directory itself. Parameter 3 is the name with LIKE
				// wildcards escaped, using the backslash escape declared in the SQL, so "/docs"
				// also locks "/docs/a" but not "/docsx".
				l_stmt.setInt(1, p_vsID);
				((JDBCPreparedStatement)l_stmt).setUTF8String(2, p_directoryName);
				((JDBCPreparedStatement)l_stmt).setUTF8String(3, JDBCUtil.escapeStandardLikeString(p_directoryName));
				l_stmt.executeQuery();
			}
			finally
			{
				// The statement closes even when the query fails; row locks already taken belong
				// to the transaction, not to the statement.
				if( l_stmt != null ) l_stmt.close();
			}
		}
		catch (SQLException l_se)
		{
			throw new InternalException("DirectorySql:20", l_se);
		}
		
		
	}

}

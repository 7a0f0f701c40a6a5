/*
 * Returns the database server's current time when the Oracle major version is at least
 * CURRENT_TIMESTAMP_SUPPORTED, wrapping the open statement and result set for the caller. For
 * lower or unknown versions it returns null, and on a server instance it first logs a
 * clock-synchronisation warning. Callers have to handle null as "database time not available".
 */
package com.bridelin.common.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.ParameterMaster;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.util.XSSLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ParameterMasterSql extends com.bridelin.common.sql.ParameterMasterSql
{
	/**
	 * Lowest Oracle major version, as reported by OracleJDBCConnection.getMajorVersion(), for
	 * which the query path is taken.
	 */
	private static final int CURRENT_TIMESTAMP_SUPPORTED = 9;

	static 
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/sql/oracle/ParameterMasterSql.java,v 51.2 2005/12/28 22:28:22 devuser1 Exp $");
	}

	public JDBCResultSetWrapper getCurrentTimeFromDatabaseServer(JDBCConnection p_dbcon) throws InternalException
	{
		PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
		// The cast requires p_dbcon to be an OracleJDBCConnection, or a ClassCastException is
		// thrown. Example: a major version of 8 takes the else branch and yields null.
		if( ((OracleJDBCConnection)p_dbcon).getMajorVersion() >= CURRENT_TIMESTAMP_SUPPORTED )
		{
			try
			{
				l_stmt = p_dbcon.prepareStatement("SELECT CURRENT_TIMESTAMP FROM DUAL");
				l_rset = l_stmt.executeQuery();
				// The statement and result set stay open inside the wrapper, so closing them falls
				// to whoever uses the returned wrapper.
				return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
			catch( SQLException l_se )
			{
				// Closes whatever was opened before rethrowing, and ignores close errors so that
				// the original SQLException is the one wrapped.
				try
				{
					if( l_rset != null )
					{
						l_rset.close();
					}
					if( l_stmt != null )
					{
						l_stmt.close();
					}
				}
				catch( SQLException l_sqe2 )
				{
				}
				throw new InternalException("ParameterMasterSql:90", l_se);
			}
		}
		else
		{
			if( ParameterMaster.SERVER_INSTANCE )
			{
				int l_majorVersion = ((OracleJDBCConnection)p_dbcon).getMajorVersion();
				// MAJOR_VERSION_UNKNOWN is printed as "(unknown)" instead of as its numeric value.
				XSSLog.log(37, "ParameterMasterSql:73",
						"WARNING:  Please ensure that the system clocks on all WFS servers are not more than one hour out of sync with each other." +
						"\nThe server cannot automatically check this because you are running Oracle " + (l_majorVersion == OracleJDBCConnection.MAJOR_VERSION_UNKNOWN ? "(unknown)" : (""+l_majorVersion)));
			}
			//null means the database time is not available
			return null;
		}
	}
}

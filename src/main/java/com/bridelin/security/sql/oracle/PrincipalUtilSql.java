package com.bridelin.security.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * This class implements Oracle specific JDBC sql calls for cached principals.
 * 
 */
public class PrincipalUtilSql extends com.bridelin.security.sql.PrincipalUtilSql
{
    static { ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/security/sql/oracle/PrincipalUtilSql.java,v 1.1 2006/08/07 21:22:06 devtwo Exp $"); }
    
	public boolean isCacheCurrent(JDBCConnection conDB, int principalID, String groupDigest) 
		throws InternalException
	{
		try
		{
			PreparedStatement selectStatement = null;
			ResultSet selectResult = null;
		
			try
			{
				// Only one row is required.
				selectStatement = conDB.prepareStatement("SELECT 1 FROM XY_CACHED_PRINCIPALS WHERE PRINCIPAL_ID = ? AND DIGEST = ? AND rownum = 1");
				selectStatement.setInt(1, principalID);
				selectStatement.setString(2, groupDigest);

				selectResult = selectStatement.executeQuery();
				// Returns true only when a cached row matches both the principal and the digest; a
				// changed digest makes the cache stale.
				return selectResult.next(); // if the query was successful, true is returned, otherwise an empty ResultSet is returned, and false must be returned
			}
			finally
			{
				if(selectResult != null) { selectResult.close(); };
				if(selectStatement != null) { selectStatement.close(); };
			}
		}
		catch( SQLException exception )
		{
			throw new InternalException("PrincipalUtilSql:66", exception);
		}	
	}
}

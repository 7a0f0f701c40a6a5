package com.bridelin.security.api.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The generic SQL of UserBase; each database subclass adds its own and gives its row limit.
 */
public abstract class UserBaseSql
{
	/**
	 *  Searches for matching users.
	 *
	 *  @param  p_dbcon  A valid connection to the database
	 *  @param  p_nameCriteria  User name wildcard criteria
	 *  @param  p_displayNameCriteria  Display name wildcard criteria, "%" for any; a user with no
	 *                                 display name is matched by the user name instead
	 *  @param  p_serverID  Virtual server ID
	 *  @param  p_maxResults  Maximum number of rows, or -1 for no limit
	 *  @return JDBCResultSetWrapper of PRINCIPAL_ID, USERNAME, DISPLAY_NAME for the matching rows;
	 *          the caller closes it
	 */
	public JDBCResultSetWrapper search(JDBCConnection p_dbcon, String p_nameCriteria, String p_displayNameCriteria, int p_serverID, int p_maxResults)
		throws InternalException
	{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		// With "%", the display name clause is left out, so only the user name and the server
		// decide the match.
		boolean l_displayNameGiven = (!p_displayNameCriteria.equals("%"));

		String l_sql = "SELECT PRINCIPAL_ID, USERNAME, DISPLAY_NAME FROM IDG_USERS WHERE LOWER(USERNAME) LIKE ? ";
		if (l_displayNameGiven)
		{
			// The display criteria is bound twice, because a user with a null display name is
			// matched by user name against it.
			l_sql += "AND (LOWER(DISPLAY_NAME) LIKE ? OR (DISPLAY_NAME IS NULL AND LOWER(USERNAME) LIKE ?)) ";
		}
		l_sql += "AND VIRTUAL_SERVER = ? ORDER BY USERNAME ";
		// The limit applies to an outer query, so that it keeps the first users by name.
		if (p_maxResults != -1)
		{
			// "WHERE 1=1" lets the subclass's text follow as an AND condition.
			l_sql = "SELECT * FROM (" + l_sql + ") WHERE 1=1 " + getMaxResultsSql(p_maxResults);
		}

		try
		{
			l_stmt = p_dbcon.prepareStatement(l_sql);
			// Binds run 1 to 2, or 1 to 4 with a display name. The criteria are lowercased to meet
			// the LOWER() columns.
			int l_paramIndex = 1;
			((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_nameCriteria.toLowerCase());
			if (l_displayNameGiven)
			{
				((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_displayNameCriteria.toLowerCase());
				((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_displayNameCriteria.toLowerCase());
			}
			l_stmt.setInt(l_paramIndex, p_serverID);
			l_rset = l_stmt.executeQuery();
			// On success the statement stays open along with the result set, inside the wrapper.
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		}
		catch (SQLException l_sqe)
		{
			// Close failures are dropped, so the first SQLException is the one InternalException
			// carries.
			try
			{
				if (l_rset != null) l_rset.close();
				if (l_stmt != null) l_stmt.close();
			}
			catch (SQLException l_sqe2)
			{
			}
			throw new InternalException("UserBaseSql:60", l_sqe);
		}
	}

	/**
	 * The part of the search query that keeps it to p_maxResults rows.
	 */
	protected abstract String getMaxResultsSql(int p_maxResults);
}

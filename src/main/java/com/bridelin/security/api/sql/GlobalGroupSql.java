package com.bridelin.security.api.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The generic SQL of GlobalGroup; each database subclass adds its own.
 */
public class GlobalGroupSql
{
	/**
	 * Closes the result set and the statement, either of which may be null; a failure to close is
	 * ignored.
	 */
	protected void jdbcCleanup(Statement p_stmt, ResultSet p_rset)
	{
		try
		{
			if (p_rset != null)
			{
				p_rset.close();
			}
		}
		catch (SQLException l_sqe)
		{
		}
		// A separate try, so a result set that fails to close does not keep the statement open.
		try
		{
			if (p_stmt != null)
			{
				p_stmt.close();
			}
		}
		catch (SQLException l_sqe)
		{
		}
	}
}

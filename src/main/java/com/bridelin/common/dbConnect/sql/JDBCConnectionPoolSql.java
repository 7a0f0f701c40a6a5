/*
 * Inserts one row into XY_JDBC_CONNECTION_POOLS from a pool's settings, using a prepared statement
 * on the caller's connection. The seventeen arguments after the connection bind in order to the
 * seventeen listed columns. Any SQL failure reaches the caller as an InternalException, including
 * one raised while closing the statement.
 */
package com.bridelin.common.dbConnect.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL of JDBCConnectionPool: the pools' definitions in XY_JDBC_CONNECTION_POOLS.
 */
public class JDBCConnectionPoolSql
{
	/**
	 * Stores the definition of a new connection pool, one column a value.
	 */
	public void createJDBCConnectionPool(JDBCConnection p_dbcon, String p_name, String p_type, String p_dbUsername, String p_dbPassword, String p_dbType, String p_jdbcDriverClassName, String p_jdbcConnectionURL, int p_connectionExpiration, int p_maxConnections, int p_minConnections, int p_connectionDeadSeconds, int p_storageLocation, int p_temporaryStorageLocation, int p_temporaryDeleteDays, int p_systemDeleteAuditDays, String p_displayName, String p_filterClass) throws InternalException
	{
		PreparedStatement l_stmt = null;
		try
		{
			// The inner try only owns the statement, and its finally closes it whether the insert
			// succeeds or throws. The outer catch therefore sees an SQLException from preparing,
			// binding, executing or closing alike.
			try
			{
				l_stmt = p_dbcon.prepareStatement("INSERT INTO XY_JDBC_CONNECTION_POOLS (NAME, TYPE, DB_USERNAME, DB_PASSWORD, DB_TYPE, " +
					"JDBC_DRIVER_CLASS_NAME, JDBC_CONNECTION_URL, CONNECTION_EXPIRATION, MAX_CONNECTIONS, MIN_CONNECTIONS, " +
					"CONNECTION_DEAD_SECONDS, STORAGE_LOCATION, TEMPORARY_STORAGE_LOCATION, TEMPORARY_DELETE_DAYS, " +
					"SYSTEM_DELETE_AUDIT_DAYS, DISPLAY_NAME, FILTER_CLASS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// Indexes 1 to 17 follow the column order of the INSERT, so a column added to that
				// list needs a placeholder and a bind at the same position.
				l_stmt.setString(1, p_name);
				l_stmt.setString(2, p_type);
				l_stmt.setString(3, p_dbUsername);
				l_stmt.setString(4, p_dbPassword);
				l_stmt.setString(5, p_dbType);
				l_stmt.setString(6, p_jdbcDriverClassName);
				l_stmt.setString(7, p_jdbcConnectionURL);
				l_stmt.setInt(8, p_connectionExpiration);
				l_stmt.setInt(9, p_maxConnections);
				l_stmt.setInt(10, p_minConnections);
				l_stmt.setInt(11, p_connectionDeadSeconds);
				l_stmt.setInt(12, p_storageLocation);
				l_stmt.setInt(13, p_temporaryStorageLocation);
				l_stmt.setInt(14, p_temporaryDeleteDays);
				l_stmt.setInt(15, p_systemDeleteAuditDays);
				l_stmt.setString(16, p_displayName);
				l_stmt.setString(17, p_filterClass);
				l_stmt.executeUpdate();
			}
			finally
			{
				if (l_stmt != null) l_stmt.close();
			}
		}
		catch (SQLException l_sqe)
		{
			throw new InternalException("JDBCConnectionPoolSql:50", l_sqe);
		}
	}
}

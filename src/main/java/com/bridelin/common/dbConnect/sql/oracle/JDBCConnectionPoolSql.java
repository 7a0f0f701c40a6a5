/*
 * Oracle subclass of the pool-definition SQL that changes only the password before passing every
 * argument to the inherited createJDBCConnectionPool.
 */
package com.bridelin.common.dbConnect.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

public class JDBCConnectionPoolSql extends com.bridelin.common.dbConnect.sql.JDBCConnectionPoolSql
{
	static
	{
		// Registers this class's version header string with ClassVersionCache once, when the class
		// is first loaded.
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/dbConnect/sql/oracle/JDBCConnectionPoolSql.java,v 51.2 2006/08/08 18:30:09 devuser2 Exp $");
	}

	/**
	 * Only p_dbPassword is changed; the other seventeen arguments go through in the same order, so
	 * the superclass call below has to keep matching this parameter list.
	 */
	public void createJDBCConnectionPool(JDBCConnection p_dbcon, String p_name, String p_type, String p_dbUsername, String p_dbPassword, String p_dbType, String p_jdbcDriverClassName, String p_jdbcConnectionURL, int p_connectionExpiration, int p_maxConnections, int p_minConnections, int p_connectionDeadSeconds, int p_storageLocation, int p_temporaryStorageLocation, int p_temporaryDeleteDays, int p_systemDeleteAuditDays, String p_displayName, String p_filterClass) throws InternalException
	{
		// A null or empty password is stored as NULL, as Oracle keeps an empty string; no password
		// is made up for it.
		String l_password = p_dbPassword;
		// The null check comes first so equals is never called on null; a blank such as " " is not
		// empty and is passed on as it is.
		if (l_password == null || l_password.equals(""))
		{
			l_password = null;
		}
		super.createJDBCConnectionPool(p_dbcon, p_name, p_type, p_dbUsername, l_password, p_dbType, p_jdbcDriverClassName, p_jdbcConnectionURL, p_connectionExpiration, p_maxConnections, p_minConnections, p_connectionDeadSeconds, p_storageLocation, p_temporaryStorageLocation, p_temporaryDeleteDays, p_systemDeleteAuditDays, p_displayName, p_filterClass);
	}
}

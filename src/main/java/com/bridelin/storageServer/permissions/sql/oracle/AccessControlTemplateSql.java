package com.bridelin.storageServer.permissions.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class implements Oracle specific JDBC sql calls
 * for ACL templates.
 */
public class AccessControlTemplateSql extends com.bridelin.storageServer.permissions.sql.AccessControlTemplateSql
{
	static { ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/storageServer/permissions/sql/oracle/AccessControlTemplateSql.java,v 51.0 2005/11/03 01:56:31 devfour Exp $"); }

	/**
	 * Deletes this ACL Template identified by templateID
	 * @param dbcon a connection object
	 * @param templateID the id of the template to delete
	 * @exception InternalException on failure on the database or jdbc
	 * @return number of rows affected
	 */
	public int delete(JDBCConnection dbcon, int templateID) throws InternalException
	{
		PreparedStatement stmt = null;
		try
		{
			try
			{
				// Both the template row and its entries are deleted in one PL/SQL block, and both
				// deletes use the same template ID.
				stmt = dbcon.prepareStatement("BEGIN DELETE FROM XY_ACL_TEMPLATES "+
					" WHERE TEMPLATE_ID = ?;"+
					" DELETE FROM XY_TEMPLATE_ACES "+
					" WHERE TEMPLATE_ID = ?; END; ");
				stmt.setInt(1, templateID);
				stmt.setInt(2, templateID);
				// For a PL/SQL block Oracle's driver does not give the summed row counts of the
				// inner deletes, so callers should not rely on this value as the number of deleted
				// rows.
				return stmt.executeUpdate();
			}
			finally
			{
				if (stmt != null) stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			throw new InternalException("AccessControlTemplateSql:58", sqle);
		}
	}
}

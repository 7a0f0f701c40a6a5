/*
 * Writes single user attributes to IDG_USERS for one principal, deletes a user together with the
 * rows tied to it, and supplies a ROWNUM fragment for limiting search results. Each setter sends
 * one anonymous PL/SQL block that first inserts a bare row holding only PRINCIPAL_ID when none
 * exists, then updates one column together with LAST_UPDATE_DATE. Because of that order, the
 * update always finds a row, even for a principal that had none. Every method prepares its
 * statement on the caller's connection and closes it in an inner finally. Any SQLException,
 * including one thrown by close, leaves as an InternalException carrying a per-method tag.
 */
package com.bridelin.security.api.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class UserBaseSql extends com.bridelin.security.api.sql.UserBaseSql
{
    /**
     * Registers this class's version header string with ClassVersionCache once, when the class is
     * loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/security/api/sql/oracle/UserBaseSql.java,v 51.3 2006/09/13 02:09:37 mmoe Exp $");
    }

    /**
     * Occasionally, principal info may exist without an entry in the IDG_USERS table,
     * so the row is inserted first when it is missing.
     */
    public void setPassword(JDBCConnection p_dbcon, byte[] p_authenticator, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        // The outer try wraps prepare, binding, execute and the close in the inner finally, so
        // every SQLException from any of them becomes an InternalException.
        try
        {
            // Declared outside the inner try so the finally can reach it; it stays null if
            // prepareStatement throws, which is why the close is guarded.
            PreparedStatement l_stmt = null;
            try
            {
 
                // INSERT ... SELECT ? FROM BRIDELIN_DUAL WHERE NOT EXISTS adds a row only when it
                // is missing. For principal 42 with no row, it inserts (42) and the UPDATE then
                // fills the column. If the row already exists, the SELECT yields nothing, zero
                // rows are inserted and only the UPDATE changes data. Swapping the two statements
                // would leave a missing row unwritten.
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET USER_AUTHENTICATOR = ?, LAST_UPDATE_DATE = ? " +
                        "WHERE PRINCIPAL_ID = ?; END;");

                // Parameters 1, 2 and 5 all carry the principal ID (inserted value, existence
                // check, update key), 3 the authenticator bytes and 4 the timestamp. Bindings must
                // follow the placeholder order in the block.
                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setBytes(3, p_authenticator);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                // Runs whether or not executeUpdate succeeded. If close itself throws, Java's
                // finally rules make that SQLException replace any earlier one before the outer
                // catch sees it.
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:137", l_se);
        }
    }
    
    /**
     * Same insert-then-update block, storing p_id in the USERNAME column with a plain setString
     * binding.
     */
    public void setID(JDBCConnection p_dbcon, String p_id, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET USERNAME = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setString(3, p_id);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();

            }
            finally
            {
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:164", l_se);
        }
    }
    
    /**
     * Writes DISPLAY_NAME. Parameter 3 is bound by casting the statement to JDBCPreparedStatement
     * and calling setUTF8String, so the connection must hand out statements of that type or the
     * cast throws ClassCastException.
     */
    public void setDisplayName(JDBCConnection p_dbcon, String p_displayName, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET DISPLAY_NAME = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(3, p_displayName);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:175", l_se);
        }
    }
    
    /**
     * Writes HOME_DIRECTORY, with the same JDBCPreparedStatement cast for parameter 3 as
     * setDisplayName and the same requirement on the statement type.
     */
    public void setHomeDirectory(JDBCConnection p_dbcon, String p_homeDirectory, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET HOME_DIRECTORY = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(3, p_homeDirectory);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:212", l_se);
        }
    }

    /**
     * Stores an int in HOME_DIRECTORY_VIRTUAL_SERVER through setInt; because the parameter is a
     * primitive, this method cannot write a null there.
     */
    public void setHomeDirectoryVirtualServer(JDBCConnection p_dbcon, int p_homeDirectoryVirtualServer, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET HOME_DIRECTORY_VIRTUAL_SERVER = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setInt(3, p_homeDirectoryVirtualServer);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:247", l_se);
        }
    }


	/**
	 * Writes the mask as given into DATE_TIME_FORMAT_MASK; no range or bit check happens here.
	 */
	public void setDateTimeFormatMask(JDBCConnection p_dbcon, int p_mask, Timestamp p_rightNow, int p_principalID) throws InternalException
	{
		try
		{
			PreparedStatement l_stmt = null;
			try
			{
				l_stmt = p_dbcon.prepareStatement(
					"BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
						"WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
						"UPDATE IDG_USERS SET DATE_TIME_FORMAT_MASK = ?, LAST_UPDATE_DATE = ? " + 
						"WHERE PRINCIPAL_ID = ?; END; ");

				l_stmt.setInt(1, p_principalID);
				l_stmt.setInt(2, p_principalID);
				l_stmt.setInt(3, p_mask);
				l_stmt.setTimestamp(4, p_rightNow);
				l_stmt.setInt(5, p_principalID);
				l_stmt.executeUpdate();
			}
			finally
			{
				if (l_stmt != null) l_stmt.close();
			}
		}
		catch (SQLException l_se)
		{
			throw new InternalException("UserBaseSql:280", l_se);
		}
	}

    /**
     * Puts a timezone code back the database.
     */
    public void setTimezoneCode(JDBCConnection p_dbcon, String p_timezoneCode, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                // The code string goes into the TIMEZONE_ID column, bound with setString like the
                // other plain text setters.
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET TIMEZONE_ID = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setString(3, p_timezoneCode);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:313", l_se);
        }
    }

    /**
     * Puts a language code back the database.
     */
    public void setLanguageCode(JDBCConnection p_dbcon, String p_languageCode, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                // Same block shape, writing LANGUAGE_CODE with setString.
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET LANGUAGE_CODE = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setString(3, p_languageCode);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:346", l_se);
        }
    }

    /**
     * Puts an e-mail address back the database.
     */
    public void setEmailAddress(JDBCConnection p_dbcon, String p_emailAddress, Timestamp p_rightNow, int p_principalID) throws InternalException
    {
        try
        {
            PreparedStatement l_stmt = null;
            try
            {
                // Same block shape, writing the EMAIL column with setString; no format check
                // happens here.
                l_stmt = p_dbcon.prepareStatement(
                    "BEGIN INSERT INTO IDG_USERS (PRINCIPAL_ID) SELECT ? FROM BRIDELIN_DUAL " +
                        "WHERE NOT EXISTS (SELECT -1 FROM IDG_USERS WHERE PRINCIPAL_ID = ?); " +
                        "UPDATE IDG_USERS SET EMAIL = ?, LAST_UPDATE_DATE = ? " + 
                        "WHERE PRINCIPAL_ID = ?; END; ");

                l_stmt.setInt(1, p_principalID);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setString(3, p_emailAddress);
                l_stmt.setTimestamp(4, p_rightNow);
                l_stmt.setInt(5, p_principalID);
                l_stmt.executeUpdate();
            }
            finally
            {
                
                if (l_stmt != null) l_stmt.close();
            }
        }
        catch (SQLException l_se)
        {
            throw new InternalException("UserBaseSql:380", l_se);
        }
    }

    /**
     * Permanently removes a user from the database, together with the user's group
     * memberships, private groups, address book entries and properties.
     * 
     * @param p_dbcon Connection handle
     * @param p_internalPrincipalID System identifier of the user to delete
     * @exception InternalException If a SQLException occurs while manipulating the database
     */    
    public void delete(JDBCConnection p_dbcon, int p_internalPrincipalID) 
    throws InternalException
    {
		// Nested the same way as the setters: the inner finally closes the statement and the outer
		// catch wraps every SQLException.
		try
		{
			PreparedStatement l_stmt = null;
			try
			{
				// Order inside the block matters. Memberships of the user's private groups are
				// found through XY_PRIVATE_GROUPS, so that DELETE must run before the private
				// groups are removed; otherwise the subquery would find nothing and those member
				// rows would stay. Address book rows go both where the user owns an entry and
				// where the user is the entry. Property rows are limited to PROPERTY_OWNER_TYPE =
				// 1 with the user's ID as owner.
				l_stmt = p_dbcon.prepareStatement(
					"BEGIN " +
						"DELETE FROM IDG_USERS WHERE PRINCIPAL_ID = ?; " +
						"DELETE FROM IDG_GROUP_MEMBERS WHERE MEMBER_PRINCIPAL_ID = ?; " +
						"DELETE FROM IDG_GROUP_MEMBERS WHERE GROUP_PRINCIPAL_ID IN " +
							"(SELECT GROUP_PRINCIPAL_ID FROM XY_PRIVATE_GROUPS " +
			" WHERE OWNER_PRINCIPAL_ID = ?); " +
							"DELETE FROM XY_PRIVATE_GROUPS WHERE OWNER_PRINCIPAL_ID = ?; " +
			"DELETE FROM IDG_ADDRESS_BOOK_ENTRIES WHERE PRINCIPAL_ID = ?; " +
			"DELETE FROM IDG_ADDRESS_BOOK_ENTRIES WHERE ENTRY_PRINCIPAL_ID = ?; " +
			"DELETE FROM XY_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 1 AND PROPERTY_OWNER_ID = ?; " +
			"DELETE FROM XY_INDEXED_PROPERTIES WHERE PROPERTY_OWNER_TYPE = 1 AND PROPERTY_OWNER_ID = ?; " +
			"END; ");
      
				// All eight placeholders take the same ID, one per DELETE in order. Adding or
				// removing a DELETE means changing this list of setInt calls to match.
				l_stmt.setInt(1, p_internalPrincipalID);
				l_stmt.setInt(2, p_internalPrincipalID);
				l_stmt.setInt(3, p_internalPrincipalID);
            	l_stmt.setInt(4, p_internalPrincipalID);
				l_stmt.setInt(5, p_internalPrincipalID);
				l_stmt.setInt(6, p_internalPrincipalID);
				l_stmt.setInt(7, p_internalPrincipalID);
				l_stmt.setInt(8, p_internalPrincipalID);
				// The whole PL/SQL block runs as one call, so the eight deletes share a single
				// round trip to the database.
				l_stmt.execute();
			}
			finally
			{
				// A null check is needed because prepareStatement may have thrown before l_stmt
				// was assigned.
				if (l_stmt != null) 
				{
					l_stmt.close();
				}
			}
		}	
		catch(SQLException e)
		{
			// Tagged differently from the setters so that a failed delete can be told apart in the
			// wrapped exception.
			throw new InternalException("UserBaseSql:449", e);
		}	
	
	}
    
    
    /**
     * Returns the portion of the overall search query that represents the max
     * results requirement for the SQL string.
     * 
     * @param p_maxResults - The maximum number of results the query should return.
     * @return String - A portion of the overall query that represents the max
     * results requirement.
     */
    protected String getMaxResultsSql(int p_maxResults){
    	// The value is written into the text, not bound. For example, 25 gives " AND ROWNUM <= 25
    	// ". It starts with AND, so it must follow an existing WHERE condition. Any value,
    	// including 0 or a negative number, is used as is, and ROWNUM <= 0 matches no rows.
    	return " AND ROWNUM <= "+ p_maxResults +" ";
    }

}

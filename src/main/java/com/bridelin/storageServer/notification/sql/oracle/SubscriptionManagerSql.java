/*
 * Keeps the HAS_SUBSCRIPTIONS flag on XYF_FILES in step with XYF_SUBSCRIPTIONS by sending each
 * change as one Oracle anonymous PL/SQL block. Adding a subscription sets the file's flag to 'Y'
 * and inserts the row. Deleting all for a file sets the flag to 'N' and removes the rows. Each
 * method runs its block once, closes the statement in a finally, wraps any SQLException in
 * InternalException, and does not commit.
 */
package com.bridelin.storageServer.notification.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class contains Oracle specific database calls for subscriptions
 */
public class SubscriptionManagerSql extends com.bridelin.storageServer.notification.sql.SubscriptionManagerSql
{
	static { ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/storageServer/notification/sql/oracle/SubscriptionManagerSql.java,v 51.1 2005/11/15 02:06:57 devthree Exp $"); }

	public void addSubscription ( JDBCConnection dbcon, int subscriptionID, int subscriptionGroup,
		int internalPrincipalID, int fileID, String eventType, String deliveryType,
		String aggregationType, Timestamp expirationDate) throws InternalException
	{

		PreparedStatement stmt = null;
		try
			{
			try
			{
			// The != 'Y' test skips the UPDATE write for files already flagged. The block's nine
			// placeholders bind as fileID for the UPDATE, then the eight INSERT columns in listed
			// order, so fileID appears at positions 1 and 5.
			stmt = dbcon.prepareStatement ("BEGIN "
				+ "UPDATE XYF_FILES "
				+ " SET HAS_SUBSCRIPTIONS = 'Y' "
				+ "WHERE FILE_ID = ? "
				+ "AND HAS_SUBSCRIPTIONS != 'Y'"
				+"; INSERT INTO XYF_SUBSCRIPTIONS "
				+ "( SUBSCRIPTION_ID, SUBSCRIPTION_GROUP, SUBSCRIBER, FILE_ID, EVENT_TYPE, "
				+ " DELIVERY_TYPE, AGGREGATION_TYPE, EXPIRATION_DATE ) VALUES "
				+ "( ?,?,?,?,?,?,?,? ) "
				+"; END;");
			stmt.setInt(1, fileID);
			stmt.setInt(2, subscriptionID);
			stmt.setInt(3, subscriptionGroup);
			stmt.setInt(4, internalPrincipalID);
			stmt.setInt(5, fileID);
			stmt.setString(6, eventType);
			stmt.setString(7, deliveryType);
			stmt.setString(8, aggregationType);
			stmt.setTimestamp(9, expirationDate);
			stmt.execute ( );
			}
			finally
			{
            if ( stmt != null ) { stmt.close(); stmt = null; }
			}
		} 
		catch (SQLException sqle) 
			{
			throw new InternalException("SubscriptionManagerSql:83", sqle);
			}
	}

	public void deleteAllForFile (JDBCConnection dbcon, int fileID) throws InternalException
	{

		PreparedStatement stmt = null;
		try
			{
			try
				{
				// Both placeholders take fileID. The flag is set to 'N' whether or not any
				// subscription rows exist for the file.
				stmt = dbcon.prepareStatement ("BEGIN "
					+ "UPDATE XYF_FILES " +
					"  SET HAS_SUBSCRIPTIONS = 'N' "
					+ "WHERE FILE_ID = ? "
					+ "; DELETE FROM XYF_SUBSCRIPTIONS WHERE FILE_ID = ? "
					+ "; END;");
				stmt.setInt(1, fileID);
				stmt.setInt(2, fileID);
				stmt.execute();
				}
			finally {
				if (stmt != null) {
					stmt.close();
					stmt = null;
					}
			}
			}
		catch (SQLException sqle) {
			throw new InternalException("SubscriptionManagerSql:215", sqle);
		}	
	}


}

/*
 * Runs the Oracle-specific SQL for the XYF_BLOBS table and subclasses the generic BinaryObjectSql
 * of the same name. createBinaryObject inserts rows in storage state 10 with an empty BLOB. Most
 * query methods select at most one row in chosen storage or blob states and lock it with FOR
 * UPDATE. They then hand the still-open JDBCResultSetWrapper to the caller, which must close it. A
 * method that locks rows first marks the connection as needing a commit, because Oracle keeps the
 * row lock until that commit or a rollback. removeStalledBlobs and binaryObjectsEqual set
 * BLOB_STATE to 'C', and getBinaryObjectsToDelete later selects rows in that state.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class BinaryObjectSql extends com.bridelin.fileSystem.sql.BinaryObjectSql
	{
	// XYF_BLOBS, Binary storage

	// SQL statement Fragments used for SELECTS
    protected static final String SELECT_CLAUSE = "SELECT /*+ INDEX(XYF_BLOBS ";
    protected static final String N2_INDEX = "XYF_BLOBS_N2) */ ";
    protected static final String N3_INDEX = "XYF_BLOBS_N3) */ ";
    /**
     * Thirteen columns in a fixed order, so any result built from these fragments has BLOB_ID at
     * position 1, BLOB_STATE at 4, STORAGE_STATE at 5, DATA at 12 and RECOVER_DATE at 13. The
     * trailing space after XYF_BLOBS lets a caller append a WHERE clause with or without a leading
     * space.
     */
    protected static final String SELECT_COLUMNS = "BLOB_ID, REF_COUNT, BLOB_SIZE, BLOB_STATE, STORAGE_STATE, STORAGE_DATE, DIGEST, STORAGE_LOCATION, STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, " +
													"TEMPORARY_STORAGE_FILENAME, DATA, RECOVER_DATE FROM XYF_BLOBS ";
													
//**************************************************************************************************
    public void createBinaryObject(JDBCConnection p_dbcon, int p_blobID, Timestamp p_rightNow, 
    			int p_storageLocation, String p_storageFileName, int p_temporaryStorageLocation,
				String p_temporaryStorageFileName) throws InternalException
//**************************************************************************************************
    {
        // The row starts with REF_COUNT and BLOB_SIZE at 0, no DIGEST or BLOB_STATE, storage state
        // 10, and STORAGE_DATE set to p_rightNow. Nothing here generates p_blobID; the caller must
        // supply it.
        PreparedStatement l_stmt = null;

        try
        {
	        try
	        {
				// DATA starts as EMPTY_BLOB() so it can be filled in later
				l_stmt = p_dbcon.prepareStatement("INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_SIZE, DIGEST, DATA, BLOB_STATE, STORAGE_STATE, STORAGE_DATE, STORAGE_LOCATION, STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, TEMPORARY_STORAGE_FILENAME) VALUES (?,0,0,NULL,EMPTY_BLOB(),NULL, 10,?,?,?,?,?) ");
				// Placeholders 1 to 6 map to the columns that are not literals, in order: BLOB_ID,
				// STORAGE_DATE, STORAGE_LOCATION, STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION and
				// TEMPORARY_STORAGE_FILENAME.
				l_stmt.setInt(1, p_blobID);
				l_stmt.setTimestamp(2,p_rightNow);
				l_stmt.setInt(3, p_storageLocation);
				l_stmt.setString(4, p_storageFileName);
				l_stmt.setInt(5, p_temporaryStorageLocation);
				l_stmt.setString(6, p_temporaryStorageFileName);
				l_stmt.execute();
	        }
	        finally
	        {
	            // The close sits in an inner finally, so a failure while closing also reaches the
	            // outer catch and is rethrown as an InternalException.
	            if(l_stmt!=null) { l_stmt.close(); l_stmt=null; }
	        }

        }
        catch (SQLException l_sqe)
        {
        	throw new InternalException("BinaryObjectSql:10", l_sqe);
        }
    
    } // createBinaryObject


//****************************************************************************************************
    public DBBinaryObjectStorage getBlob(JDBCConnection p_dbcon, int p_blobID) throws InternalException
//****************************************************************************************************
    {
        // Reads one row's DATA column through FOR UPDATE and returns it as DBBinaryObjectStorage
        // taken from the connection's result wrapper. The connection is marked for commit first
        // because the row lock lasts until that commit.
        PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		JDBCResultSetWrapper l_results = null;

        try
        {	
           p_dbcon.setNeedToCommit(true);

			l_stmt= p_dbcon.prepareStatement("SELECT DATA FROM XYF_BLOBS WHERE BLOB_ID = ? FOR UPDATE");
			l_stmt.setInt(1,p_blobID);		
		
			l_rset = l_stmt.executeQuery();
			l_results = p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			// The wrapper now owns the statement and result set. Nulling the locals means the
			// finally block closes only the wrapper and does not close those two objects a second
			// time.
			l_rset = null;
			l_stmt = null;

			// Moves to the row matched by BLOB_ID; its only column, DATA, is read at position 1.
			l_results.next();

            return l_results.getDBBinaryObjectStorage(1);
       	}
		catch (SQLException l_sqe)
		{
			throw new InternalException("BinaryObjectSql:30", l_sqe);
		}
		finally
		{
			try
			{
				if (l_rset != null){l_rset.close();}
				if (l_stmt != null){l_stmt.close();}
				if (l_results != null) { l_results.close(); }
			}
			catch(SQLException l_e)
			{
				// A close failure here replaces any result or exception from the try block with
				// this InternalException.
				throw new InternalException("BinaryObjectSql:20:",l_e);
			}
		}
    } // getBlob


//****************************************************************************************************
    public JDBCResultSetWrapper getBinaryObjectForDuplicateCheckNew( JDBCConnection p_dbcon ) 
    		throws InternalException
//****************************************************************************************************
	{
		// Selects at most one row in storage state 20 and locks it, using the N2 index hint.
		// Another session running the same locking query waits on that row until this connection
		// commits or rolls back.
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			// In Oracle, ROWNUM < 2 limits the rows before FOR UPDATE takes its locks, so each
			// call locks one row at most.
			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				" WHERE STORAGE_STATE = " + 20 +
				" AND ROWNUM < 2 FOR UPDATE " );
			l_rset = l_pstmt.executeQuery();

			// Nothing is closed on success. The wrapper owns the statement and result set, and the
			// caller must close it once it has read the row.
			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				// Close failures are ignored so that the original SQLException is the one wrapped
				// and thrown.
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:40", l_se);
		}
	} // getBinaryObjectForDuplicateCheckNew

//****************************************************************************************************
   public JDBCResultSetWrapper getBinaryObjectForDuplicateCheckStalled( JDBCConnection p_dbcon,
         Timestamp p_timeErrored ) throws InternalException
//****************************************************************************************************
	{
		// Same pattern, for state 30 rows whose STORAGE_DATE is before p_timeErrored. Example:
		// with p_timeErrored at 10:00, a row stamped 09:59 qualifies and a row stamped 10:00 does
		// not. A null timestamp makes the comparison unknown, so no row is returned.
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always committed
			p_dbcon.setNeedToCommit(true);

			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				" WHERE STORAGE_STATE = " + 30 +
		  		" AND STORAGE_DATE < ? " +
				" AND ROWNUM < 2 FOR UPDATE " );
			l_pstmt.setTimestamp( 1, p_timeErrored );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:50", l_se);
		}
	}


//****************************************************************************************************
    public JDBCResultSetWrapper getBinaryObjectForVirusScanNew( JDBCConnection p_dbcon ) 
    		throws InternalException
//****************************************************************************************************
	{
		// Takes any state 40 row, with no date condition, and locks at most one.
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				" WHERE STORAGE_STATE = " + 40 +
				" AND ROWNUM < 2 FOR UPDATE " );
			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:201", l_se);
		}
	} // getBinaryObjectForVirusScanNew

//****************************************************************************************************
   public JDBCResultSetWrapper getBinaryObjectForVirusScanStalled( JDBCConnection p_dbcon,
         Timestamp p_timeErrored ) throws InternalException
//****************************************************************************************************
	{
		// State 45 rows are filtered on VIRUSSCAN_DATE, not STORAGE_DATE. A row with a null
		// VIRUSSCAN_DATE therefore never qualifies here.
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always committed
			p_dbcon.setNeedToCommit(true);

			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				" WHERE STORAGE_STATE = " + 45 +
		  		" AND VIRUSSCAN_DATE < ? " +
				" AND ROWNUM < 2 FOR UPDATE " );
			l_pstmt.setTimestamp( 1, p_timeErrored );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:231", l_se);
		}
	}

//****************************************************************************************************
   public JDBCResultSetWrapper getBinaryObjectForVirusRescanNew( JDBCConnection p_dbcon,
         Timestamp p_rescanDate) throws InternalException
//****************************************************************************************************
	{
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			// Accepts rows in state 48 or 60 whose VIRUSSCAN_DATE is older than p_rescanDate or
			// was never set. The IS NULL branch is needed because a null date fails the < test.
			// Example: a state 60 row with no VIRUSSCAN_DATE qualifies whatever p_rescanDate is.
			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
			   " WHERE ( STORAGE_STATE = " + 48 +
			   " OR STORAGE_STATE = " + 60 +
			   " ) AND ( VIRUSSCAN_DATE < ? OR VIRUSSCAN_DATE IS NULL ) " +
			   " AND ROWNUM < 2 FOR UPDATE " );
			l_pstmt.setTimestamp( 1, p_rescanDate );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:256", l_se);
		}
	} // getBinaryObjectForVirusRescanNew

//****************************************************************************************************
   public JDBCResultSetWrapper getBinaryObjectForVirusRescanStalled( JDBCConnection p_dbcon,
         Timestamp p_timeStall ) throws InternalException
//****************************************************************************************************
	{
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			// The parentheses around the two states matter. AND binds tighter than OR, so without
			// them a state 43 row would match with no check on date or ROWNUM.
			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
			   " WHERE ( STORAGE_STATE = " + 43 +
			   " OR STORAGE_STATE = " + 44 +
			   " ) AND VIRUSSCAN_DATE < ? " +
  			   " AND ROWNUM < 2 FOR UPDATE " );
			l_pstmt.setTimestamp( 1, p_timeStall );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:70", l_se);
		}
	} // getBinaryObjectForVirusRescanStalled


 //****************************************************************************************************
	public int removeStalledBlobs(JDBCConnection p_dbcon, Timestamp p_stallTime) 
			throws InternalException
//****************************************************************************************************
	{
		// Sets BLOB_STATE to 'C' on every state 10 row whose STORAGE_DATE is before p_stallTime
		// and returns the number of rows updated. State 10 is the state createBinaryObject
		// inserts, stamped with its p_rightNow.
		PreparedStatement l_stmt = null;

		try
		{
			try
			{
                l_stmt = p_dbcon.prepareStatement("UPDATE /*+ INDEX(XYF_BLOBS XYF_BLOBS_N2) */ XYF_BLOBS SET BLOB_STATE = 'C' WHERE STORAGE_STATE = 10 AND STORAGE_DATE < ?");
                l_stmt.setTimestamp(1,p_stallTime);

				// Returning from inside the try still runs the finally block, so the statement is
				// closed before the count reaches the caller.
				return l_stmt.executeUpdate();
			}
			finally
			{
				if(l_stmt!=null) { l_stmt.close(); }
			}
        }
        catch(SQLException l_se)
        {
			throw new InternalException("BinaryObjectSql:100",l_se);
		}
	} // removeStalledBlobs


//****************************************************************************************************
	public void binaryObjectsEqual(JDBCConnection p_dbcon, int p_blobID, int p_blobID2)
			throws InternalException
//****************************************************************************************************
	{
		// p_blobID = BinaryObject ID we are disposing (deleting)
		// p_blobID2 = BinaryObject ID we will use as the "one".
		// - Locks the affected rows in XYF_FILES and XYF_BLOBS
		// - Updates blob IDs in XYF_FILE_VERSIONS
		// - Accumulates the disposed blob's Reference Count in the remaining blob
		// - Marks the disposed blob for deletion

		PreparedStatement l_stmt = null;

		try
		{
			try
			{
				// Call to ensure p_dbcon is always commited
				p_dbcon.setNeedToCommit(true);

				// All five updates run in one PL/SQL anonymous block, so they travel in a single
				// call. The two updates that set FILE_ID = FILE_ID and BLOB_ID = BLOB_ID change
				// nothing. They take row locks on the XYF_FILES rows whose versions use p_blobID
				// and on both blob rows before any real change is made.
				l_stmt = p_dbcon.prepareStatement("BEGIN UPDATE XYF_FILES SET FILE_ID = FILE_ID " +
				                                  "WHERE FILE_ID IN (SELECT FILE_ID FROM XYF_FILE_VERSIONS  "+ 
				                                  "WHERE BLOB_ID = ?);" +
				                                  "UPDATE XYF_BLOBS SET BLOB_ID = BLOB_ID WHERE BLOB_ID IN (?, ?); " +
								  				  "UPDATE XYF_FILE_VERSIONS  SET BLOB_ID = ?  WHERE BLOB_ID = ?; " +				   			                   
										  		  "UPDATE XYF_BLOBS SET REF_COUNT = " + 
										  		  "     (SELECT XB2.REF_COUNT + XYF_BLOBS.REF_COUNT FROM XYF_BLOBS XB2 " +     
										  		  "     WHERE XB2.BLOB_ID = ? ),  " +
								   		   		  "BLOB_STATE = NULL " +
										   		  "WHERE BLOB_ID = ?; " +	 
				   								  "UPDATE XYF_BLOBS SET REF_COUNT = 0, BLOB_STATE = 'C', STORAGE_STATE = 40, DIGEST = NULL "+	   				                   
										   		  "WHERE BLOB_ID = ?; END; ");

				// Bindings in order: 1 is p_blobID for the file lock; 2 and 3 are both IDs for the
				// blob lock; 4 (p_blobID2) and 5 (p_blobID) repoint the file versions; 6
				// (p_blobID) is the XB2 row whose count is added; 7 (p_blobID2) is the row that
				// receives the sum; 8 (p_blobID) is the row that is emptied.
				l_stmt.setInt(1,p_blobID);
				l_stmt.setInt(2,p_blobID);
				l_stmt.setInt(3,p_blobID2);
				l_stmt.setInt(4,p_blobID2);
				l_stmt.setInt(5,p_blobID);
				l_stmt.setInt(6,p_blobID);
				l_stmt.setInt(7,p_blobID2);
				l_stmt.setInt(8,p_blobID);
				// Example: folding blob 7 with REF_COUNT 3 into blob 9 with REF_COUNT 2 leaves
				// blob 9 at 5 with BLOB_STATE NULL. Blob 7 ends at 0 with BLOB_STATE 'C', storage
				// state 40 and no digest. The sum must run before the update that zeroes blob 7,
				// or its 3 would be lost. Passing the same ID twice leaves that blob at 0 and 'C'.
				l_stmt.execute();
			}
			finally
			{
				if(l_stmt!=null) { l_stmt.close(); }
			}
		}
		catch(SQLException l_se)
		{
			throw new InternalException("BinaryObjectSql:50",l_se);
		}
	} // binaryObjectsEqual


//****************************************************************************************************
	public JDBCResultSetWrapper getTemporaryDataToDelete(JDBCConnection p_dbcon, Timestamp p_recoveryDays)
			throws InternalException
//****************************************************************************************************
	{
		// We'll accept anything that's older than the given recovery time

		PreparedStatement l_pstmt = null;
		// Selects and locks at most one state 48 row whose STORAGE_DATE is before the timestamp
		// p_recoveryDays.
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always committed
			p_dbcon.setNeedToCommit(true);

			l_pstmt = p_dbcon.prepareStatement(GET_BINARY_OBJECT_SQL +
					" WHERE STORAGE_STATE = " + 48 +
					" AND STORAGE_DATE < ? " +
					" AND ROWNUM < 2 " +
					"FOR UPDATE " );

			l_pstmt.setTimestamp( 1, p_recoveryDays );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:70", l_se);
		}
	} // getTemporaryDataToDelete

//****************************************************************************************************
   public JDBCResultSetWrapper getTemporaryDataToDeleteStalled( JDBCConnection p_dbcon,
		 Timestamp p_timeStall ) throws InternalException
//****************************************************************************************************
   {
	   PreparedStatement l_pstmt = null;
	   ResultSet l_rset = null;

	   try
	   {
		   // Call to ensure p_dbcon is always committed
		   p_dbcon.setNeedToCommit(true);

		   // No space precedes WHERE here; the trailing space in SELECT_COLUMNS keeps the SQL
		   // valid.
		   l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				   "WHERE STORAGE_STATE = " + 50 +
				   " AND STORAGE_DATE < ? " +
				   " AND ROWNUM < 2 " +
				   "FOR UPDATE " );
		   // Applies to state 50 rows only. A null p_timeStall makes the date test unknown, so
		   // nothing is returned.
		   l_pstmt.setTimestamp( 1, p_timeStall );

	       l_rset = l_pstmt.executeQuery();

	       return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
	       // Leave the result, statement, and connection open for the caller
	   }
	   catch ( SQLException l_se )
	   {
		   try
		   {
			   if ( l_rset != null ) { l_rset.close(); }
			   if ( l_pstmt != null ) { l_pstmt.close(); }
		   }
		   catch ( SQLException l_sqe )
		   {}

		   throw new InternalException("BinaryObjectSql:80", l_se);
	   }
   } // getTemporaryDataToDeleteStalled

//****************************************************************************************************
	public void removeBlob(JDBCConnection p_dbcon, int p_blobID)
            throws InternalException
//****************************************************************************************************
	{
		   // Replaces the row's DATA with EMPTY_BLOB() and keeps the row. An unknown BLOB_ID
		   // updates no row and raises no error.
		   PreparedStatement l_stmt = null;

				try
				{
					try
					{
		                l_stmt = p_dbcon.prepareStatement("UPDATE XYF_BLOBS SET DATA = EMPTY_BLOB() WHERE BLOB_ID = ?");

						l_stmt.setInt(1,p_blobID);
			            l_stmt.execute();
					}
					finally
					{
			            if(l_stmt!=null) { l_stmt.close(); }
					}
				}
				catch(SQLException l_sqe)
				{
					throw new InternalException("BinaryObjectSql:384", l_sqe);
				}


		    } // removeBlob


//**************************************************************************************************
    public void deleteBinaryObject(JDBCConnection p_dbcon, int p_blobID) throws InternalException
//**************************************************************************************************
    {
        // Removes the whole row, unlike removeBlob, which only empties DATA. A missing ID deletes
        // nothing and is not an error.
        PreparedStatement l_stmt = null;

        try
        {
	        try
	        {
	            l_stmt = p_dbcon.prepareStatement("DELETE FROM XYF_BLOBS WHERE BLOB_ID = ?");
	            l_stmt.setInt(1, p_blobID);
	            l_stmt.execute();
	        }
	        finally
	        {
	            if (l_stmt != null) { l_stmt.close(); }
	        }
        }
        catch(SQLException l_se)
        {
            throw new InternalException("BinaryObjectSql:100", l_se);
        }
    } // deleteBinaryObject


//**************************************************************************************************
	public JDBCResultSetWrapper getBinaryObjectsToDelete(JDBCConnection p_dbcon)
			throws InternalException
//**************************************************************************************************
	{
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			// Uses the N3 index hint, unlike the other locking queries. A row matches if its
			// BLOB_STATE is 'C' in any storage state, or if it is in state 60 with BLOB_STATE 'D'.
			// Example: a state 20 row with 'C' matches, but a state 60 row with NULL does not.
			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL_N3 +
				" WHERE ((STORAGE_STATE = " + 60 + 
				" AND BLOB_STATE = 'D') OR BLOB_STATE = 'C') " +
				" AND ROWNUM < 2 FOR UPDATE " ); 
			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:110", l_se);
		}
	} // getBinaryObjectsToDelete


//**************************************************************************************************
	public JDBCResultSetWrapper getBinaryObjectsToDeleteStalled( JDBCConnection p_dbcon,
		Timestamp p_timeStall ) throws InternalException
//**************************************************************************************************
	{
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always committed
			p_dbcon.setNeedToCommit(true);

			// Selects and locks at most one state 70 row whose STORAGE_DATE is older than
			// p_timeStall.
			l_pstmt = p_dbcon.prepareStatement( GET_BINARY_OBJECT_SQL +
				" WHERE STORAGE_STATE = " + 70 +
				" AND STORAGE_DATE < ? " +
				" AND ROWNUM < 2 " +
				"FOR UPDATE " );
			l_pstmt.setTimestamp( 1, p_timeStall );

			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:120", l_se);
		}
	} // getBinaryObjectsToDeleteStalled
	
//**************************************************************************************************
    public JDBCResultSetWrapper areBinaryObjectsRecoverable(JDBCConnection p_dbcon)
    		throws InternalException
//**************************************************************************************************
    {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		try
		{
            // Each row returned holds only the constant -1, so the caller learns only whether at
            // least one row has RECOVER_DATE set. No lock is taken and the connection is not
            // marked for commit.
            l_stmt = p_dbcon.prepareStatement( "SELECT -1 FROM XYF_BLOBS " +
                                                      "WHERE RECOVER_DATE IS NOT NULL " +
                                                      " AND ROWNUM < 2 " );
            l_rset = l_stmt.executeQuery();

            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
            // Leave the result, statement, and connection open for the caller
        }
        catch (SQLException l_se)
        {
            try
            {
                if (l_rset != null) { l_rset.close(); }
                if (l_stmt != null) { l_stmt.close(); }
            }
            catch(SQLException l_sqe)
            {}

            throw new InternalException("BinaryObjectSql:462", l_se);
        }
    } // areBinaryObjectsRecoverable

//**************************************************************************************************
    public JDBCResultSetWrapper getBinaryObjectForRecovery(JDBCConnection p_dbcon)
    		throws InternalException
//**************************************************************************************************
    {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

            // Selects and locks at most one row in state 20, 40 or 48 that has a RECOVER_DATE.
            l_stmt = p_dbcon.prepareStatement(GET_BINARY_OBJECT_SQL +
			   " WHERE (STORAGE_STATE = " + 20 +
			   " OR STORAGE_STATE = " + 40 +
			   " OR STORAGE_STATE = " + 48 +
			   ") AND RECOVER_DATE IS NOT NULL " +
               " AND ROWNUM < 2 " +
               " FOR UPDATE " );
            l_rset = l_stmt.executeQuery();

            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
            // Leave the result, statement, and connection open for the caller
        }
        catch (SQLException l_se)
        {
            try
            {
                if (l_rset != null) { l_rset.close(); }
                if (l_stmt != null) { l_stmt.close(); }
            }
            catch(SQLException l_sqe)
            {}

            throw new InternalException("BinaryObjectSql:495", l_se);
        }
    } // getBinaryObjectForRecovery


 //**************************************************************************************************
    public JDBCResultSetWrapper areBinaryObjectsMigratable(JDBCConnection p_dbcon, int p_storageLocation)
    		throws InternalException
//**************************************************************************************************
    {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		try
		{
            // Checks for a row stored somewhere other than p_storageLocation that is not in state
            // 70 and not marked 'D'. A null STORAGE_LOCATION or STORAGE_STATE makes != unknown, so
            // such rows never count. The IS NULL branch is needed because NULL != 'D' is also
            // unknown.
            l_stmt = p_dbcon.prepareStatement( "SELECT -1 FROM XYF_BLOBS " +
                                                      "WHERE STORAGE_LOCATION != ? " +
			                                          "AND STORAGE_STATE != " + 
			                                              70 +
                                                            " AND (BLOB_STATE != 'D' OR " +
									                "      BLOB_STATE IS NULL) " +
                                                      " AND ROWNUM < 2 " );
            l_stmt.setInt(1, p_storageLocation);
            l_rset = l_stmt.executeQuery();

            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
            // Leave the result, statement, and connection open for the caller
        }
        catch (SQLException l_se)
        {
            try
            {
                if (l_rset != null) { l_rset.close(); }
                if (l_stmt != null) { l_stmt.close(); }
            }
            catch(SQLException l_sqe)
            {}

            throw new InternalException("BinaryObjectSql:466", l_se);
        }
    } // areBinaryObjectsMigratable

//**************************************************************************************************
    public JDBCResultSetWrapper getBinaryObjectForMigration(JDBCConnection p_dbcon, int p_storageLocation)
    		throws InternalException
//**************************************************************************************************
    {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

            // Example: with p_storageLocation 2, a state 40 row at location 1 with a null
            // BLOB_STATE qualifies, while the same row with BLOB_STATE 'D', or at location 2, does
            // not.
            l_stmt = p_dbcon.prepareStatement(GET_BINARY_OBJECT_SQL +
			   " WHERE (STORAGE_STATE = " + 20 +
			   " OR STORAGE_STATE = " + 40 +
			   " OR STORAGE_STATE = " + 48 +
			   " OR STORAGE_STATE = " + 60 +
			   ") AND STORAGE_LOCATION != ? " +
			   " AND (" + "BLOB_STATE != 'D' OR " +
			   "      BLOB_STATE IS NULL) " + 
			   " AND ROWNUM < 2 " +
               " FOR UPDATE " );
            l_stmt.setInt(1, p_storageLocation);
            l_rset = l_stmt.executeQuery();

            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
            // Leave the result, statement, and connection open for the caller
        }
        catch (SQLException l_se)
        {
            try
            {
                if (l_rset != null) { l_rset.close(); }
                if (l_stmt != null) { l_stmt.close(); }
            }
            catch(SQLException l_sqe)
            {}

            throw new InternalException("BinaryObjectSql:567", l_se);
        }
    } // getBinaryObjectForMigration


    //**************************************************************************************************
    public JDBCResultSetWrapper getBinaryObjectFailedFromOtherThreads(JDBCConnection p_dbcon, Timestamp p_timeStall)
    		throws InternalException
//**************************************************************************************************
    {
		PreparedStatement l_pstmt = null;
		ResultSet l_rset = null;

		try
		{
			// Call to ensure p_dbcon is always commited
			p_dbcon.setNeedToCommit(true);

			// Covers seven storage states, 80 through 140 in steps of 10, and locks at most one
			// row whose STORAGE_DATE is before p_timeStall.
			l_pstmt = p_dbcon.prepareStatement(GET_BINARY_OBJECT_SQL +
			   " WHERE (STORAGE_STATE = " + 80 +
			   " OR STORAGE_STATE = " +  90 +
			   " OR STORAGE_STATE = " + 100 +
               " OR STORAGE_STATE = " + 110 +
		       " OR STORAGE_STATE = " + 120 +
		       " OR STORAGE_STATE = " + 130 +
		       " OR STORAGE_STATE = " + 140 +
  		    ") AND STORAGE_DATE < ? " + 
						" AND ROWNUM < 2 " +
						" FOR UPDATE " );
			l_pstmt.setTimestamp(1, p_timeStall);
			l_rset = l_pstmt.executeQuery();

			return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
			// Leave the result, statement, and connection open for the caller
		}
		catch ( SQLException l_se )
		{
			try
			{
				if ( l_rset != null ) { l_rset.close(); }
				if ( l_pstmt != null ) { l_pstmt.close(); }
			}
			catch ( SQLException l_sqe )
			{}

			throw new InternalException("BinaryObjectSql:70", l_se);
		}
	} // getBinaryObjectFailedFromOtherThreads


	/**
	 * Built once at class initialization from the constant fragments. Every locking query except
	 * getBinaryObjectsToDelete appends its WHERE clause to this string.
	 */
	protected static String GET_BINARY_OBJECT_SQL =
			SELECT_CLAUSE + N2_INDEX + SELECT_COLUMNS;

	/**
	 * Same columns as GET_BINARY_OBJECT_SQL but with the N3 index hint; only
	 * getBinaryObjectsToDelete uses it.
	 */
	protected static String GET_BINARY_OBJECT_SQL_N3 =
			SELECT_CLAUSE + N3_INDEX + SELECT_COLUMNS;

	static
		{
		// Registers this class's header string with ClassVersionCache once, when the class is
		// loaded.
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/BinaryObjectSql.java,v 51.7 2007/01/18 16:23:28 devuser Exp $");

		}

}

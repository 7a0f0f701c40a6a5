package com.bridelin.security.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/*
* This class allows the user to make calls to the database
*/

public class ContextImplSql extends com.bridelin.security.sql.ContextImplSql
{
    static { ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/security/sql/oracle/ContextImplSql.java,v 51.3 2006/03/09 19:35:53 devone Exp $"); }

    /**
     * Method checks to see if bandwidth is available for the file/directory requested
     * The <code>tlDir</code>, <code>slDir</code>, and <code>dir</code>
     * passed in as parameters are what are checked
     * @param dbcon a connection object
     * @param tlDir the top level directory
     * @param slDir the second level directory
     * @param dir the storage server directory to check
     * @param virtualServerID the virtual server id
     * @exception InternalException on failure on the database or jdbc
     */
    public JDBCResultSetWrapper isBandwidthAvailable(JDBCConnection dbcon, String tlDir,
                                                     String slDir, String dir,
                                                     int virtualServerID)
        throws InternalException
    {
            PreparedStatement      prepStmt = null;
            ResultSet                            rs = null;
            StringBuffer                         sql = new StringBuffer();

            sql.append("SELECT PERIOD_START, BYTES_THIS_PERIOD, BYTES_TOTAL, BANDWIDTH_QUOTA ");
            sql.append("  FROM XYF_BANDWIDTH_USAGE ");

            // The where clause has nine placeholders, so both methods must bind them in this
            // exact order: tlDir, server, slDir, server, dir, server, slDir, dir, server.
            sql.append( whereClause() );

        try
        {
            prepStmt = dbcon.prepareStatement( sql.toString() );

            int parmIndex = 1;
            ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, tlDir);
            prepStmt.setInt(parmIndex++, virtualServerID);

            ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, slDir);
            prepStmt.setInt(parmIndex++, virtualServerID);

            ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, dir);
            prepStmt.setInt(parmIndex++, virtualServerID);

            ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, slDir);
            ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, dir);
            prepStmt.setInt(parmIndex++, virtualServerID);

            rs = prepStmt.executeQuery();

            // On success the statement and result set stay open and are handed to the wrapper, so
            // the caller must close the wrapper; they are closed here only on failure.
            return dbcon.getJDBCResultSetWrapper(prepStmt, rs);
        }
        catch(SQLException sqle)
        {
            try
            {
                if(rs != null) rs.close();
                if(prepStmt != null) prepStmt.close();
            }
            catch(SQLException se) {}

            throw new InternalException("ContextImplSql:10", sqle);
        }
    }

    /**
     * reset the start period time
     * @param conDB
     * @param resetTime
     * @param virtualServerID
     * @param tlDir
     * @param slDir
     * @param fullFilePath
     */
    public void resetBandwidthPeriodStart(JDBCConnection conDB, Timestamp resetTime, int virtualServerID,
                                          String tlDir, String slDir, String fullFilePath)
        throws InternalException
    {
        StringBuffer sql = new StringBuffer();
        
        sql.append("UPDATE XYF_BANDWIDTH_USAGE ");
        // CAST to DATE drops any fractional seconds from the timestamp before it is stored.
        sql.append("SET PERIOD_START = CAST(? AS DATE), BYTES_THIS_PERIOD = ? ");

        sql.append( whereClause() );

        try
        {
            PreparedStatement prepStmt = conDB.prepareStatement(sql.toString());
            try
            {

                int parmIndex = 1;
                prepStmt.setTimestamp(parmIndex++, resetTime);
                // A new period always starts with its byte count at zero.
                prepStmt.setLong(parmIndex++, 0);

                ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, tlDir);
                prepStmt.setInt(parmIndex++, virtualServerID);

                ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, slDir);
                prepStmt.setInt(parmIndex++, virtualServerID);

                ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, fullFilePath);
                prepStmt.setInt(parmIndex++, virtualServerID);

                ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, slDir);
                ((JDBCPreparedStatement)prepStmt).setUTF8String(parmIndex++, fullFilePath);
                prepStmt.setInt(parmIndex++, virtualServerID);
                
                prepStmt.executeUpdate();

                // The update is committed here on the caller's connection, so any earlier
                // uncommitted work on that connection is committed with it.
                conDB.commit();
            }
            finally
            {
                if (prepStmt != null) prepStmt.close();
            }
        }
        catch(java.sql.SQLException e)
        {
            throw new InternalException("ContextImplSql:106", e);
        }
    }

    /**
     * Utility method that just returns the where clause
     * @return String
     */
    private String whereClause()
    {
        StringBuffer clause = new StringBuffer();

        // The row chosen is the one with the highest BANDWIDTH_ID among the candidates: an exact
        // match on tlDir, slDir or dir, any row whose DIRECTORY lies between slDir and dir, and
        // the root row.
        clause.append(" WHERE BANDWIDTH_ID = ");
        clause.append("(SELECT MAX(BANDWIDTH_ID) FROM ");
        clause.append(" (");
        clause.append("SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE ");
        clause.append("WHERE DIRECTORY = ? ");
        clause.append("AND DIRECTORY_VIRTUAL_SERVER=? ");
        clause.append(" UNION ALL ");
        clause.append("SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE ");
        clause.append("WHERE DIRECTORY = ? ");
        clause.append("AND DIRECTORY_VIRTUAL_SERVER = ? ");
        clause.append(" UNION ALL ");
        clause.append("SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE ");
        clause.append("WHERE DIRECTORY = ? ");
        clause.append("AND DIRECTORY_VIRTUAL_SERVER = ? ");
        clause.append(" UNION ALL ");
        clause.append("SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE ");
        // Matches a row whose DIRECTORY starts with the second-level directory plus a slash and is
        // itself a parent of the given path, e.g. slDir "/a/b", dir "/a/b/c/d" matches DIRECTORY
        // "/a/b/c".
        clause.append("WHERE DIRECTORY LIKE ? || N'/%' ");
        clause.append("AND ? LIKE DIRECTORY || N'/%' ");
        clause.append("AND DIRECTORY_VIRTUAL_SERVER = ? ");
        clause.append(" UNION ALL ");
        clause.append("SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE ");
        // The root row has no virtual server filter, so it is a candidate for every server and for
        // any path.
        clause.append("WHERE DIRECTORY = N'/'");
        clause.append(")");
        clause.append(")");

        return clause.toString();
    }
}

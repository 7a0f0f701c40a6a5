/*
 * Wraps a driver result set so BLOB columns come back as OracleBlob storage and timestamps are
 * read in GMT through the owning OracleJDBCConnection.
 */
package com.bridelin.common.dbConnect.oracle;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.JDBCResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleResultSet;

public class OracleJDBCResultSet extends JDBCResultSet {

    /**
    * Get a DBBinaryObjectStorage for the given column of the current row
    */
    public DBBinaryObjectStorage getDBBinaryObjectStorage(int columnIndex) throws SQLException {
        // Passing the connection's chunk size lets OracleBlob round its 32000-byte buffer down to
        // whole chunks; with the default 8132 it becomes 3 * 8132 = 24396 bytes.
        return new OracleBlob(((OracleResultSet)m_rset).getBLOB(columnIndex), m_dbcon, m_dbcon.getChunkSize());
    }
    
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return m_rset.getTimestamp(columnIndex, m_dbcon.getGMTCalendar());
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return m_rset.getTimestamp(columnName, m_dbcon.getGMTCalendar());
    }

    /**
    * Create a new OracleJDBCResultSet wrapping a ResultSet
    */
    protected OracleJDBCResultSet(ResultSet p_rset, OracleJDBCConnection p_dbcon) {
        super(p_rset);
        m_dbcon=p_dbcon;
    }

    /**
     * OracleBlob.openBinaryObjectForWrite reaches the wrapped result set through this accessor and
     * casts it to OracleResultSet to fetch a locked BLOB.
     */
    protected ResultSet getInternalResultSet()
    {
        return m_rset;
    }

    static
    {
        ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/dbConnect/oracle/OracleJDBCResultSet.java,v 51.1 2005/12/28 22:28:19 devuser1 Exp $");
    } // static

    private OracleJDBCConnection m_dbcon;
}

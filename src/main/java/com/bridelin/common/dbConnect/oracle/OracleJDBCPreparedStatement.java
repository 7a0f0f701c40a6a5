/*
 * Wraps a driver prepared statement so that national-character bindings, GMT timestamps and query
 * results follow Oracle rules. String and CLOB parameters are flagged as NCHAR form before their
 * value is bound, and timestamps are bound through the connection's GMT calendar. Each query path
 * wraps its result in an OracleJDBCResultSet tied to the same connection, so reads get the
 * matching Oracle handling.
 */
package com.bridelin.common.dbConnect.oracle;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OraclePreparedStatement;

public class OracleJDBCPreparedStatement extends JDBCPreparedStatement
{
  
    public OracleJDBCPreparedStatement(
        PreparedStatement   p_stmt, 
        String              p_sql,
        JDBCConnection      p_dbcon
        ) {
    
        super(p_stmt, p_sql, p_dbcon);

    }

    /**
     * The form of use is set before the value is bound, so the parameter is sent as national
     * character data.
     */
    public void setUTF8String(int parameterIndex, String x) throws SQLException {
        ((OraclePreparedStatement)m_stmt).setFormOfUse(parameterIndex, OraclePreparedStatement.FORM_NCHAR);
        m_stmt.setString(parameterIndex, x);
    }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    // Uses the same GMT calendar that OracleJDBCResultSet reads timestamps with, so stored values
    // come back unchanged.
    m_stmt.setTimestamp(parameterIndex, x, m_dbcon.getGMTCalendar());
  }

    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        ((OraclePreparedStatement)m_stmt).setFormOfUse(parameterIndex, OraclePreparedStatement.FORM_NCHAR);

      m_stmt.setClob(parameterIndex, x);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // The cast requires m_dbcon to be an OracleJDBCConnection; any other connection type
        // raises ClassCastException here.
        return new OracleJDBCResultSet(internalExecuteQuery(sql), (OracleJDBCConnection)m_dbcon);
    }

    public ResultSet getResultSet() throws SQLException {
        return new OracleJDBCResultSet(internalGetResultSet(), (OracleJDBCConnection)m_dbcon);
    }

    public ResultSet executeQuery() throws SQLException {
        return new OracleJDBCResultSet(internalExecuteQuery(), (OracleJDBCConnection)m_dbcon);
    }


    static
    {
        ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/dbConnect/oracle/OracleJDBCPreparedStatement.java,v 51.2 2005/12/28 22:28:19 devuser1 Exp $");
    } // static

}

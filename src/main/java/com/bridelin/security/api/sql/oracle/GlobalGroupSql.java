package com.bridelin.security.api.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle-specific SQL for global groups. It relies on Oracle features: ROWNUM for row limits and a
 * PL/SQL BEGIN ... END block for multi-statement deletes.
 */
public class GlobalGroupSql extends com.bridelin.security.api.sql.GlobalGroupSql
{
	static
    {
        ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/security/api/sql/oracle/GlobalGroupSql.java,v 51.4 2006/08/28 16:44:01 jdoe Exp $");
    }

	
	/**
	 *  Searches for matching global group principals.
	 *
	 *  @param  p_dbcon  A valid connection to the database
	 *  @param  p_nameCriteria  Global group name (name of group, not display name) wildcard criteria
	 *  @param  p_descCriteria  Global group description wildcard criteria.  If description isn't set
	 *                          the group name is matched against it instead.
	 *  @param  p_serverID  Virtual server ID
	 *  @param  p_maxResults  Maximum number of rows, or -1 for no limit
	 *  @return JDBCResultSetWrapper for a resultset with all rows which match
	 *  @throws  InternalException 
	 *
	 */
	public JDBCResultSetWrapper search(JDBCConnection p_dbcon, String p_nameCriteria, String p_descCriteria, int p_serverID, int p_maxResults)
        throws InternalException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        String l_sql = null;
        
        // Exactly "%" means "any description", so the description clause and its two placeholders
        // are left out. Any other value adds them. p_descCriteria must not be null, or this throws
        // NullPointerException.
        boolean l_descGiven = (!p_descCriteria.equals("%"));
        
        l_sql = "SELECT PRINCIPAL_ID, GROUP_NAME, DESCRIPTION"   // col 1->3
                            + " FROM IDG_GLOBAL_GROUPS " 
                            + "WHERE LOWER(GROUP_NAME) LIKE ? ";
        // A group with no description is matched by testing its name against the description
        // pattern. This is why the same lower-cased value is bound twice.
        if(l_descGiven)
        	{
        			l_sql = l_sql + "AND (LOWER(DESCRIPTION) LIKE ? OR "
        								+ "(DESCRIPTION IS NULL AND LOWER(GROUP_NAME) LIKE ?)) ";
        	}
        l_sql += "AND VIRTUAL_SERVER = ? ";
       l_sql += "ORDER BY GROUP_NAME ";
        // -1 means no limit. Any other value, including 0, is written into the SQL text rather
        // than bound, on an outer query so that ROWNUM counts the groups in name order.
        // ROWNUM <= 0 returns no rows.
        if(p_maxResults != -1)
        	{
        		l_sql = "SELECT * FROM (" + l_sql + ") WHERE ROWNUM <= "+ p_maxResults +" ";
        	}
        
        try
        {
            l_stmt = p_dbcon.prepareStatement(l_sql);

            // Placeholders are filled in the order they appear in l_sql: name, then the two
            // description values when given, then server ID. With a description the server ID
            // lands on index 4, without one on index 2. Changing the clause order means changing
            // this sequence too.
            int l_paramIndex = 1;
            ((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_nameCriteria.toLowerCase());
            if(l_descGiven)
                {
                    ((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_descCriteria.toLowerCase());
                    ((JDBCPreparedStatement)l_stmt).setUTF8String(l_paramIndex++, p_descCriteria.toLowerCase()); // repeated for the group name fallback
    
                }
            l_stmt.setInt(l_paramIndex, p_serverID);
            
            l_rset = l_stmt.executeQuery();
            // On success the statement and result set stay open inside the wrapper; the caller
            // must close them through it.
            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
        }
        catch(SQLException l_sqe)
        {
            // On failure nothing reaches the caller, so both are released here before rethrowing.
            jdbcCleanup(l_stmt, l_rset);
            throw new InternalException("GlobalGroupSql:123", l_sqe);
        }
        // cursor left open; the caller retrieves the data and then closes it
    }    

    public void delete(JDBCConnection p_dbcon, int p_principalID) throws InternalException
    {
        PreparedStatement pstmt = null;

        try{

        // Both deletes run in one PL/SQL block and one round trip. Membership rows go first, so no
        // member row is left pointing at a removed group.
        pstmt = p_dbcon.prepareStatement(" BEGIN " +
            " DELETE FROM IDG_GROUP_MEMBERS " +
            " WHERE GROUP_PRINCIPAL_ID = ?; " +
                " DELETE FROM IDG_GLOBAL_GROUPS " +
                " WHERE PRINCIPAL_ID = ?; " +
                "END;");

        pstmt.setInt(1, p_principalID);
        pstmt.setInt(2, p_principalID);
        pstmt.executeUpdate();

        }catch (SQLException l_sqe){
            throw new InternalException("GlobalGroupSql:277", l_sqe);

        }finally {
            // Runs on success and failure, so the statement is always released.
            jdbcCleanup(pstmt, null);
        }
    }
    
}

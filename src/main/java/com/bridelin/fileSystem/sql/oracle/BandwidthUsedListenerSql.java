/*
 * Records a transfer of p_amount bytes against one XYF_BANDWIDTH_USAGE row in a single UPDATE and
 * then commits. The row chosen is the highest BANDWIDTH_ID among several kinds of row on the
 * virtual server: rows whose directory exactly matches p_tlDir, p_slDir or p_fullFilePath;
 * directories under p_slDir that are ancestors of p_fullFilePath; and the root N'/' row. The same
 * UPDATE also starts a new period once the bandwidth interval has passed.
 */
package com.bridelin.fileSystem.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class BandwidthUsedListenerSql extends com.bridelin.fileSystem.sql.BandwidthUsedListenerSql{

	static {
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/fileSystem/sql/oracle/BandwidthUsedListenerSql.java,v 51.1 2005/11/15 01:02:51 devuser1 Exp $");
	}
	
	public void fileSystemBandwidth(JDBCConnection p_dbcon, Timestamp p_rightNow, int p_bandwidthInterval, long p_amount,
										int p_virtualServer, String p_tlDir, String p_slDir, String p_fullFilePath)
										throws InternalException
	{
		PreparedStatement l_stmt = null;
		try
		{
			try
			{
				// Oracle date arithmetic counts in days, so ?/24 turns the interval from hours
				// into days. When SIGN is -1 the period keeps going and bytes are added; on 0 or
				// +1 it restarts at now. Example: start 10:00, interval 2, now 11:30 gives -1 and
				// the period is kept; now 12:30 gives +1 and a new period starts at 12:30.
				l_stmt = p_dbcon.prepareStatement
						("UPDATE XYF_BANDWIDTH_USAGE SET PERIOD_START = DECODE(SIGN(CAST(? AS DATE) - (PERIOD_START + (?/24))),-1,PERIOD_START,?),"+
						" BYTES_THIS_PERIOD = DECODE(SIGN(CAST(? AS DATE) - (PERIOD_START + (?/24))),-1,BYTES_THIS_PERIOD + ?,?),"+
						" BYTES_TOTAL = BYTES_TOTAL + ?  WHERE BANDWIDTH_ID = (SELECT MAX(BANDWIDTH_ID) FROM "+
						" (SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? "+
						" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? "+
						" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = ? AND DIRECTORY_VIRTUAL_SERVER = ? "+
						" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY LIKE ? || N'/%' AND ? LIKE DIRECTORY || N'/%' AND DIRECTORY_VIRTUAL_SERVER = ? "+
						" UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY = N'/'))");
				l_stmt.setTimestamp(1, p_rightNow);
				l_stmt.setInt(2, p_bandwidthInterval);
				l_stmt .setTimestamp(3, p_rightNow);
				l_stmt.setTimestamp(4, p_rightNow);
				l_stmt.setInt(5, p_bandwidthInterval);
				l_stmt.setLong(6, p_amount);
				// A negative amount still lowers BYTES_THIS_PERIOD in a continuing period and
				// lowers BYTES_TOTAL, but a freshly started period begins at zero rather than at a
				// negative count.
				if( p_amount < 0)
				{
					l_stmt.setLong(7, 0L);
				}
				else
				{
					l_stmt.setLong(7, p_amount);
				}
				// Parameters 9 to 17 bind the subquery branches in the order they appear in the
				// SQL. The setUTF8String casts require the connection to return a
				// JDBCPreparedStatement.
				l_stmt.setLong(8, p_amount);
				((JDBCPreparedStatement) l_stmt).setUTF8String(9, p_tlDir);
				l_stmt.setInt(10, p_virtualServer);
				((JDBCPreparedStatement) l_stmt).setUTF8String(11, p_slDir);
				l_stmt.setInt(12, p_virtualServer);
				((JDBCPreparedStatement) l_stmt).setUTF8String(13, p_fullFilePath);
				l_stmt.setInt(14, p_virtualServer);
				((JDBCPreparedStatement) l_stmt).setUTF8String(15, p_slDir);
				((JDBCPreparedStatement) l_stmt).setUTF8String(16, p_fullFilePath);
				l_stmt.setInt(17, p_virtualServer);
				l_stmt.executeUpdate();
				// The update count is not checked, so the commit runs however many rows changed.
				p_dbcon.commit();
			}
			finally
			{
				// The statement closes even when the update fails, and any SQLException from close
				// is wrapped by the catch below.
				if( l_stmt != null ) l_stmt.close();
			}
		}
		catch (SQLException e)
		{
			throw new InternalException("BandwidthUsedListenerSql:20", e);
		}
	}

}

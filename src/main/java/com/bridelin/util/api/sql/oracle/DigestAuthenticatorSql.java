/*
 * Inserts a nonce with its timestamp and IP address, then, in the same PL/SQL block, deletes every
 * stored nonce older than 240000 against the current GMT time.
 */
package com.bridelin.util.api.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.util.api.ServletUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DigestAuthenticatorSql extends com.bridelin.util.api.sql.DigestAuthenticatorSql
{
	public void setNonce(long p_timestamp, String p_ipaddress, String p_nonce, JDBCConnection p_dbcon) throws InternalException {
		PreparedStatement l_stmt = null;
		
		// Read once before the block, so every row is aged against the same instant; a nonce whose
		// own p_timestamp is already over 240000 behind is deleted straight after insertion.
		long l_currenttime = ServletUtil.getGMT().getTime();
		
		try {
			try {
				// inserts the new nonce and purges the ones older than the timeout
				l_stmt = p_dbcon.prepareStatement(
					"BEGIN INSERT INTO XY_NONCES (NONCE_TIME, IPADDRESS, NONCE) VALUES (?, ?, ?); DELETE FROM XY_NONCES WHERE ( ? - NONCE_TIME) > ? ; END;"
				);

				l_stmt.setLong(1, p_timestamp);
				l_stmt.setString(2, p_ipaddress);
				l_stmt.setString(3, p_nonce);
				l_stmt.setLong(4, l_currenttime);
				// Age cutoff: with current time 1000000, a nonce stamped 750000 (age 250000) is
				// purged, one stamped 760000 (age 240000) stays.
				l_stmt.setLong(5, 240000L);

				l_stmt.execute();
				l_stmt.close();
			} 
			finally {
				if(l_stmt != null)
					l_stmt.close();
			}
		} catch (SQLException l_sqe)
		{
			 throw new InternalException("DigestAuthenticatorSql:10", l_sqe);
		}
	}
	
	static
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/util/api/sql/oracle/DigestAuthenticatorSql.java,v 51.3 2006/08/09 21:33:28 asmith Exp $");
	}
}

/*
 * Supplies Oracle SQL fragments for session handling, where NVL turns a null TIMEOUT_DATE into the
 * largest long value, so such a session always passes the idle check and never counts as timed
 * out.
 */
package com.bridelin.security.api.sql.oracle;

import com.bridelin.common.api.ClassVersionCache;

public class SessionManagerBaseSql extends com.bridelin.security.api.sql.SessionManagerBaseSql
{
	static
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/security/api/sql/oracle/SessionManagerBaseSql.java,v 51.1 2005/11/29 21:51:27 rroe Exp $");
	}

	public String getSessionIdleTimeoutClause()
	{
	    return "AND NVL(TIMEOUT_DATE, 9223372036854775807) > ? ";
	}
	
    public String getRemoveExpiredSessionStatement()
    {
        // The first parameter is compared with the timeout and the second with EXPIRATION_DATE;
        // ROWNUM < 2 makes each execution delete at most one matching session.
        return "DELETE FROM IDG_SESSIONS WHERE SESSION_ID IN " +
               "(SELECT SESSION_ID FROM IDG_SESSIONS WHERE " +
               " (NVL(TIMEOUT_DATE, 9223372036854775807) < ? OR " +
               " EXPIRATION_DATE < ?) AND ROWNUM < 2)";

    }
}

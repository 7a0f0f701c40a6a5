package com.bridelin.common.properties.sql.oracle;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Oracle variant of the DASL query SQL; supplies the Oracle LIKE escape clause.
 */

public class DaslSql extends com.bridelin.common.properties.sql.DaslSql
{
	static {
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/properties/sql/oracle/DaslSql.java,v 1.1 2006/09/13 02:09:36 devuser1 Exp $");
	}

	protected String getLikeEscapeClause()
	{
		// The backslash is the LIKE escape character; values bound against this clause must be
		// escaped with the same character.
		return "ESCAPE N'\\'";
	}

}

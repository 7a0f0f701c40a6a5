package com.bridelin.installer.databases.oracle;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.Cleanup;

import java.sql.Connection;
import java.sql.SQLException;

public class OracleCleanup extends Cleanup {

static {
	ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/installer/databases/oracle/OracleCleanup.java,v 51.0 2005/11/03 01:55:29 jdoe Exp $");
}

/**
* Update managed quotas to reflect any changes made to directories
*
* @param p_dbcon a Connection to the database
*/

public static void resetDirectorySizes(Connection p_dbcon)
throws SQLException
{
	Cleanup.resetDirectorySizes(p_dbcon);
}


}// END Class - OracleCleanup

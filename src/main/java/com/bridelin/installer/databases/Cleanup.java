package com.bridelin.installer.databases;

import com.bridelin.common.dbConnect.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Repairs the installer leaves to each database's own cleanup.
 */
public class Cleanup
{
	/**
	 * Sets each directory that has a quota to the total size of the files below its path.
	 *
	 * @param p_dbcon a Connection to the database; the caller commits
	 */
	public static void resetDirectorySizes(Connection p_dbcon) throws SQLException
	{
		PreparedStatement l_select = null;
		PreparedStatement l_update = null;
		ResultSet l_rset = null;
		try
		{
			// Only directories with a quota get their size reset; every other directory keeps the
			// FILE_SIZE it already has.
			l_select = p_dbcon.prepareStatement("SELECT XF.FILE_ID, XU.FULL_PATH, XU.VIRTUAL_SERVER FROM XYF_FILES XF, XYF_URLS XU " +
				"WHERE XU.FILE_ID = XF.FILE_ID AND XF.FILE_TYPE_CODE = 'D' AND XF.QUOTA IS NOT NULL");
			// Only plain files ('F') are summed, so a nested directory's own size is never counted
			// twice. COALESCE gives an empty directory 0 rather than NULL.
			l_update = p_dbcon.prepareStatement("UPDATE XYF_FILES SET FILE_SIZE = (SELECT COALESCE(SUM(F.FILE_SIZE), 0) " +
				"FROM XYF_FILES F, XYF_URLS U WHERE U.FILE_ID = F.FILE_ID AND F.FILE_TYPE_CODE = 'F' " +
				"AND U.VIRTUAL_SERVER = ? AND U.FULL_PATH LIKE ? ESCAPE '\\') WHERE FILE_ID = ?");
			l_rset = l_select.executeQuery();
			while (l_rset.next())
			{
				String l_path = l_rset.getString(2);
				// The slash keeps siblings out: "/docs" becomes "/docs/%", which matches
				// "/docs/a.txt" but not "/docsold/b.txt".
				if (!l_path.endsWith("/"))
				{
					l_path = l_path + "/";
				}
				l_update.setInt(1, l_rset.getInt(3));
				l_update.setString(2, JDBCUtil.escapeStandardLikeString(l_path) + "%");
				l_update.setInt(3, l_rset.getInt(1));
				l_update.executeUpdate();
			}
		}
		finally
		{
			if (l_rset != null) l_rset.close();
			if (l_select != null) l_select.close();
			if (l_update != null) l_update.close();
		}
	}
}

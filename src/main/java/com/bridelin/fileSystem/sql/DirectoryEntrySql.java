package com.bridelin.fileSystem.sql;

import java.util.Vector;

/**
 * The generic SQL of DirectoryEntry; each database subclass adds its own.
 */
public class DirectoryEntrySql
{
	/**
	 * Appends the FROM list of a directory entry query: XU (XYF_URLS) and XF (XYF_FILES), each inline
	 * view of p_inlineViews joined on its PROPERTY_OWNER_ID as IV0, IV1, ..., XFIP
	 * (XYF_INDEXED_PROPERTIES) outer-joined, then p_from and p_extra as given.
	 */
	public void getCreateDirectoryEntrySqlFromClause(StringBuffer p_sql, String p_from, Vector p_inlineViews, String p_extra)
	{
		p_sql.append(" XYF_URLS XU JOIN XYF_FILES XF ON XF.FILE_ID = XU.FILE_ID ");
		if (p_inlineViews != null)
		{
			for (int i = 0; i < p_inlineViews.size(); i++)
			{
				p_sql.append(" JOIN (").append(p_inlineViews.elementAt(i)).append(") IV").append(i);
				p_sql.append(" ON IV").append(i).append(".PROPERTY_OWNER_ID = XF.FILE_ID ");
			}
		}
		p_sql.append(" LEFT OUTER JOIN XYF_INDEXED_PROPERTIES XFIP ON XFIP.PROPERTY_OWNER_TYPE = 0 AND XFIP.PROPERTY_OWNER_ID = XF.FILE_ID ");
		if (p_from != null)
		{
			p_sql.append(p_from);
		}
		p_sql.append(p_extra);
	}
}

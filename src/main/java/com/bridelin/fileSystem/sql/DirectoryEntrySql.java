package com.bridelin.fileSystem.sql;

import java.util.Vector;

/**
 * The generic SQL of DirectoryEntry; each database subclass adds its own.
 */
public class DirectoryEntrySql
{
	/**
	 * Appends the FROM list of a directory entry query: XU (XYF_URLS) and XF (XYF_FILES), the distinct
	 * PROPERTY_OWNER_IDs of each inline view of p_inlineViews as IV0, IV1, ..., XFIP
	 * (XYF_INDEXED_PROPERTIES) outer-joined at version -1, the entry as it stands now, then p_from
	 * and p_extra as given. Each entry comes back once, whatever versions its properties have.
	 */
	public void getCreateDirectoryEntrySqlFromClause(StringBuffer p_sql, String p_from, Vector p_inlineViews, String p_extra)
	{
		p_sql.append(" XYF_URLS XU JOIN XYF_FILES XF ON XF.FILE_ID = XU.FILE_ID ");
		if (p_inlineViews != null)
		{
			for (int i = 0; i < p_inlineViews.size(); i++)
			{
				// Each view must select a PROPERTY_OWNER_ID column; DISTINCT keeps a file that
				// matches several of its rows from repeating. The aliases follow the Vector order,
				// IV0 first.
				p_sql.append(" JOIN (SELECT DISTINCT PROPERTY_OWNER_ID FROM (").append(p_inlineViews.elementAt(i)).append(") IV) IV").append(i);
				p_sql.append(" ON IV").append(i).append(".PROPERTY_OWNER_ID = XF.FILE_ID ");
			}
		}
		// LEFT OUTER keeps entries that have no indexed properties; their XFIP columns come back
		// null.
		p_sql.append(" LEFT OUTER JOIN XYF_INDEXED_PROPERTIES XFIP ON XFIP.PROPERTY_OWNER_TYPE = 0 AND XFIP.PROPERTY_OWNER_ID = XF.FILE_ID AND XFIP.VERSION_NUMBER = -1 ");
		if (p_from != null)
		{
			p_sql.append(p_from);
		}
		// Appended without a null check, so a null p_extra adds the text "null".
		p_sql.append(p_extra);
	}
}

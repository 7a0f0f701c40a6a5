/*
 * Holds an index name, its column list as one unsplit string, and a uniqueness flag, all set only
 * in the constructor and read by getters.
 */
package com.bridelin.common.dbAbstract;

/**
 * An index on a comma-separated list of columns.
 */
public class Index
{
	private String m_name;
	private String m_columnList;
	private boolean m_unique;

	public Index(String p_name, String p_columnList, boolean p_unique)
	{
		m_name = p_name;
		m_columnList = p_columnList;
		m_unique = p_unique;
	}

	public String getName()
	{
		return m_name;
	}

	public String getColumnList()
	{
		return m_columnList;
	}

	public boolean isUnique()
	{
		return m_unique;
	}
}

package com.bridelin.common.dbAbstract;

/**
 * A column of a table, as the installer describes it; the subclass gives its kind.
 */
public class Column
{
	/**
	 * Set once in the constructor and never changed, as no setter exists.
	 */
	private String m_name;

	public Column(String p_name)
	{
		m_name = p_name;
	}

	public String getName()
	{
		return m_name;
	}
}

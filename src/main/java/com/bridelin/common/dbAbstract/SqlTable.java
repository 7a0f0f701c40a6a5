package com.bridelin.common.dbAbstract;

/**
 * A table with its columns; the subclass gives its size class.
 */
public class SqlTable
{
	private String m_name;
	private Column[] m_columns;

	public SqlTable(String p_name, Column[] p_columns)
	{
		m_name = p_name;
		// The array is kept by reference, and getColumns hands back that same array.
		m_columns = p_columns;
	}

	public String getName()
	{
		return m_name;
	}

	public Column[] getColumns()
	{
		return m_columns;
	}
}

/*
 * Holds a foreign key's name, constrained column, referenced table and column, and whether deletes
 * cascade; every field is set once in the constructor and only read afterwards through getters.
 */
package com.bridelin.common.dbAbstract;

/**
 * A foreign key; with no referenced column it points at the referenced table's primary key.
 */
public class ReferenceKeyConstraint
{
	private String m_name;
	private String m_constrainedColumn;
	private String m_referencedTable;
	private String m_referencedColumn;
	private boolean m_onDeleteCascade;

	public ReferenceKeyConstraint(String p_name, String p_constrainedColumn, String p_referencedTable, String p_referencedColumn,
			boolean p_onDeleteCascade)
	{
		m_name = p_name;
		m_constrainedColumn = p_constrainedColumn;
		m_referencedTable = p_referencedTable;
		m_referencedColumn = p_referencedColumn;
		m_onDeleteCascade = p_onDeleteCascade;
	}

	public String getName()
	{
		return m_name;
	}

	public String getConstrainedColumn()
	{
		return m_constrainedColumn;
	}

	/**
	 * Null when the key was built by SelfReferenceKeyConstraint, which passes null here to mean
	 * its own table.
	 */
	public String getReferencedTable()
	{
		return m_referencedTable;
	}

	public String getReferencedColumn()
	{
		return m_referencedColumn;
	}

	public boolean isOnDeleteCascade()
	{
		return m_onDeleteCascade;
	}
}

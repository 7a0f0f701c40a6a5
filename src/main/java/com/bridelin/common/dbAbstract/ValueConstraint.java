/*
 * Holds a constraint name, the Column it limits and the array of allowed values; the array is
 * stored and returned as given, not copied, so changes to it show through.
 */
package com.bridelin.common.dbAbstract;

/**
 * Holds a column to a fixed list of values.
 */
public class ValueConstraint
{
	private String m_name;
	private Column m_column;
	private String[] m_constraintValues;

	public ValueConstraint(String p_name, Column p_column, String[] p_constraintValues)
	{
		m_name = p_name;
		m_column = p_column;
		m_constraintValues = p_constraintValues;
	}

	public String getName()
	{
		return m_name;
	}

	public Column getColumn()
	{
		return m_column;
	}

	public String[] getConstraintValues()
	{
		return m_constraintValues;
	}
}

package com.bridelin.common.dbAbstract;

/**
 * A primary key, kept in its own unique index.
 */
public class PrimaryKeyConstraint extends Index
{
	public PrimaryKeyConstraint(String p_name, String p_columnList)
	{
		// Always unique, so a primary key can never be built non-unique.
		super(p_name, p_columnList, true);
	}
}

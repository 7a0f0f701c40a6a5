package com.bridelin.common.dbAbstract;

/**
 * A foreign key into its own table.
 */
public class SelfReferenceKeyConstraint extends ReferenceKeyConstraint
{
	public SelfReferenceKeyConstraint(String p_name, String p_constrainedColumn, String p_referencedColumn, boolean p_onDeleteCascade)
	{
		// The table is left null; readers must take the owning table instead.
		super(p_name, p_constrainedColumn, null, p_referencedColumn, p_onDeleteCascade);
	}
}

/*
 * Passes name and columns straight to SqlTable; the class itself is the marker.
 */
package com.bridelin.common.dbAbstract;

public class MediumTable extends SqlTable
{
	public MediumTable(String p_name, Column[] p_columns)
	{
		super(p_name, p_columns);
	}
}

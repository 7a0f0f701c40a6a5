/*
 * Passes name and columns straight to SqlTable; the class itself is the marker.
 */
package com.bridelin.common.dbAbstract;

public class SmallTable extends SqlTable
{
	public SmallTable(String p_name, Column[] p_columns)
	{
		super(p_name, p_columns);
	}
}

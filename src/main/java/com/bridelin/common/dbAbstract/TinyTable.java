/*
 * Passes name and columns straight to SqlTable; the class itself is the marker.
 */
package com.bridelin.common.dbAbstract;

public class TinyTable extends SqlTable
{
	public TinyTable(String p_name, Column[] p_columns)
	{
		super(p_name, p_columns);
	}
}

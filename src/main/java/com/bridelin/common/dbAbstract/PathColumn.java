/*
 * StringColumn subclass passing name, size and UTF-8 flag through unchanged.
 */
package com.bridelin.common.dbAbstract;

public class PathColumn extends StringColumn
{
	public PathColumn(String p_name, int p_size, boolean p_UTF8)
	{
		super(p_name, p_size, p_UTF8);
	}
}

/*
 * Column subclass with no added state; its class alone marks the kind.
 */
package com.bridelin.common.dbAbstract;

public class ClobColumn extends Column
{
	public ClobColumn(String p_name)
	{
		super(p_name);
	}
}

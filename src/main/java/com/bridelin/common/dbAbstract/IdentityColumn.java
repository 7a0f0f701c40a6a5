/*
 * Column subclass with no added state; its class alone marks the kind.
 */
package com.bridelin.common.dbAbstract;

public class IdentityColumn extends Column
{
	public IdentityColumn(String p_name)
	{
		super(p_name);
	}
}

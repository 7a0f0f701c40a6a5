/*
 * Column subclass with no added state; its class alone marks the kind.
 */
package com.bridelin.common.dbAbstract;

public class BridelinBlobColumn extends Column
{
	public BridelinBlobColumn(String p_name)
	{
		super(p_name);
	}
}

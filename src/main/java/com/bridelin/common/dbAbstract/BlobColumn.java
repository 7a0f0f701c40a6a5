/*
 * Column subclass with no added state; its class alone marks the kind.
 */
package com.bridelin.common.dbAbstract;

public class BlobColumn extends Column
{
	public BlobColumn(String p_name)
	{
		super(p_name);
	}
}

package com.bridelin.fileSystem;

/**
 * The top directory of a virtual server.
 */
public class RootDirectory extends Directory
{
	/**
	 * Built like any Directory; only its type marks it as the top directory.
	 */
	public RootDirectory(int p_ID)
	{
		super(p_ID);
	}
}

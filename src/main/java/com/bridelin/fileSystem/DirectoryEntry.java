package com.bridelin.fileSystem;

/**
 * A file or directory of the file system, known by its FILE_ID.
 */
public class DirectoryEntry
{
	/**
	 * Set only by the constructor in this class, but subclasses may still change it.
	 */
	protected int m_ID;

	public DirectoryEntry(int p_ID)
	{
		m_ID = p_ID;
	}

	public int getID()
	{
		return m_ID;
	}
}

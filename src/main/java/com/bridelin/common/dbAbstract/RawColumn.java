package com.bridelin.common.dbAbstract;

/**
 * A column of p_size raw bytes.
 */
public class RawColumn extends Column
{
	/**
	 * Byte count kept as given, with no range check.
	 */
	private int m_size;

	public RawColumn(String p_name, int p_size)
	{
		super(p_name);
		m_size = p_size;
	}

	public int getSize()
	{
		return m_size;
	}
}

package com.bridelin.common.dbAbstract;

/**
 * A text column of p_size characters, national (UTF-8) or not.
 */
public class StringColumn extends Column
{
	private int m_size;
	/**
	 * True for national text that may hold any Unicode character.
	 */
	private boolean m_UTF8;

	public StringColumn(String p_name, int p_size, boolean p_UTF8)
	{
		super(p_name);
		m_size = p_size;
		m_UTF8 = p_UTF8;
	}

	public int getSize()
	{
		return m_size;
	}

	public boolean isUTF8()
	{
		return m_UTF8;
	}
}

package com.bridelin.common.api;

import java.util.Vector;

/**
 * Keeps the version header that each class registers when it loads.
 */
public class ClassVersionCache
{
	/**
	 * Vector is synchronized; headers are only ever added, never removed.
	 */
	private static Vector m_headers = new Vector();

	public static void addClass(String p_header)
	{
		m_headers.addElement(p_header);
	}
}

package com.bridelin.webdav.dasl;

import java.util.Vector;

/**
 * The FROM and WHERE text of a DASL search as it is built, with the values of its binds in order.
 */
public class DaslSqlConstructor
{
	private StringBuffer m_from = new StringBuffer();
	private StringBuffer m_where = new StringBuffer();
	/**
	 * Bind values, in the order of their "?" in the WHERE text.
	 */
	private Vector m_whereBinds = new Vector();

	/**
	 * The getters hand out the live buffers and list, so callers append in place.
	 */
	public StringBuffer getFrom()
	{
		return m_from;
	}

	public StringBuffer getWhere()
	{
		return m_where;
	}

	public Vector getWhereBinds()
	{
		return m_whereBinds;
	}
}

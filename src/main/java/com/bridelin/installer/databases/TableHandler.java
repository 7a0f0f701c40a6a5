package com.bridelin.installer.databases;

import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.SqlTable;

/**
 * Writes the DDL of the tables; each database subclass gives its types and its CREATE TABLE.
 */
public abstract class TableHandler
{
	public abstract String getColumnTypeString(Column p_column);

	/**
	 * Receives the finished column list, parentheses included, and wraps it in the database's own
	 * CREATE TABLE.
	 */
	protected abstract String getCreateStatement(SqlTable p_table, String p_columnList);

	/**
	 * The CREATE TABLE statement of p_table: its columns as "(NAME TYPE, ...)", in the database's
	 * types, handed to the database's getCreateStatement.
	 */
	public String getCreateStatement(SqlTable p_table)
	{
		StringBuffer l_columnList = new StringBuffer("(");
		Column[] l_columns = p_table.getColumns();
		for (int i = 0; i < l_columns.length; i++)
		{
			// Columns A and B come out as "(A <type of A>, B <type of B>)", with no comma before
			// the first.
			if (i != 0)
			{
				l_columnList.append(", ");
			}
			l_columnList.append(l_columns[i].getName());
			l_columnList.append(" ");
			l_columnList.append(getColumnTypeString(l_columns[i]));
		}
		l_columnList.append(")");
		return getCreateStatement(p_table, l_columnList.toString());
	}
}

package com.bridelin.installer.databases;

import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.SqlTable;

/**
 * Writes the DDL of the tables; each database subclass gives its types and its CREATE TABLE.
 */
public abstract class TableHandler
{
	public abstract String getColumnTypeString(Column p_column);

	protected abstract String getCreateStatement(SqlTable p_table, String p_columnList);
}

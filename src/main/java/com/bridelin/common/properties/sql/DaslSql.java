package com.bridelin.common.properties.sql;

/**
 * The generic SQL of DASL searches on dead properties, kept in XYF_PROPERTIES.
 */
public class DaslSql
{
	/**
	 * The value columns of XYF_PROPERTIES, by the column code of a property definition.
	 */
	private static final String[] VALUE_COLUMNS = { "STRING_VALUE", "NUMBER_VALUE", "TIMESTAMP_VALUE", "DISPLAY_VALUE", "DECIMAL_VALUE" };

	/**
	 * The SQL operators, by DASL operator code: 0 eq, 1 lt, 2 gt, 3 lte, 4 gte, 5 like.
	 */
	private static final String[] OPERATORS = { "=", "<", ">", "<=", ">=", "LIKE" };

	public static String operatorLookup(int p_operator)
	{
		return OPERATORS[p_operator];
	}

	/**
	 * Gives the value column of p_alias for the column code p_column, between p_prefix and p_suffix,
	 * e.g. "NOT UPPER(" + "XFP1.STRING_VALUE" + " ) ".
	 */
	public String getWhereColumnName(String p_alias, int p_column, String p_prefix, String p_suffix)
	{
		return p_prefix + p_alias + "." + VALUE_COLUMNS[p_column] + p_suffix;
	}

	/**
	 * The escape clause that ends a LIKE on a string column; patterns bound to it are escaped with a
	 * backslash.
	 */
	protected String getLikeEscapeClause()
	{
		return "ESCAPE '\\'";
	}
}

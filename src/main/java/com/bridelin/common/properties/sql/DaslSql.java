package com.bridelin.common.properties.sql;

import com.bridelin.common.dbConnect.JDBCUtil;
import com.bridelin.util.WebdavUtil;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;

import java.math.BigDecimal;
import java.text.ParseException;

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

	/**
	 * p_operator must be 0 to 5; any other code throws ArrayIndexOutOfBoundsException.
	 */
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
		// p_column must be 0 to 4; any other code throws ArrayIndexOutOfBoundsException.
		return p_prefix + p_alias + "." + VALUE_COLUMNS[p_column] + p_suffix;
	}

	/**
	 * Adds a dead property condition to the DASL SQL: the entry XF must own a property of definition
	 * p_propDef whose value column p_column compares to p_value, found in a subquery on
	 * XYF_PROPERTIES aliased XFP + p_sqlCounter. p_defined is not used here.
	 */
	public void deadPropertyWhereSql(DaslSqlConstructor p_sqlConstr, String p_value, int p_operator, boolean p_isCaseSensitive,
	    int p_propDef, int p_sqlCounter, int p_column, boolean p_isNot, int p_defined)
		throws ParseException, BadRequestException
	{
		String l_xfp = "XFP" + p_sqlCounter;
		String l_prefix = p_isNot ? "NOT " : "";
		String l_suffix = " ";
		String l_bind = " ? ";
		// Both sides are upper-cased, and the suffix closes the column's UPPER(; e.g. alias XFP2,
		// negated, column 0, operator 0: "NOT UPPER(XFP2.STRING_VALUE ) = UPPER( ? )".
		if (!p_isCaseSensitive)
		{
			l_prefix += "UPPER(";
			l_suffix += ") ";
			l_bind = " UPPER( ? )";
		}
		// Codes 0 and 3, STRING_VALUE and DISPLAY_VALUE, are the string columns; only they get the
		// ESCAPE clause and a string bind.
		boolean l_isString = (p_column == 0 || p_column == 3);

		StringBuffer l_where = p_sqlConstr.getWhere();
		l_where.append("XF.FILE_ID IN (SELECT ").append(l_xfp).append(".PROPERTY_OWNER_ID FROM XYF_PROPERTIES ").append(l_xfp);
		l_where.append(" WHERE ").append(l_xfp).append(".PROPERTY_OWNER_TYPE = 0 AND ").append(l_xfp).append(".PROPERTY_DEFINITION_ID = ? AND ");
		l_where.append(getWhereColumnName(l_xfp, p_column, l_prefix, l_suffix)).append(operatorLookup(p_operator)).append(l_bind);
		// This ESCAPE clause and the escapeDavLikeString call below both key on operator 5; they
		// must change together.
		if (l_isString && p_operator == 5)
		{
			l_where.append(" ").append(getLikeEscapeClause());
		}
		l_where.append(") ");

		// Binds must be added in the order of their ?: the definition ID first, then the value.
		p_sqlConstr.getWhereBinds().addElement(Integer.valueOf(p_propDef));
		if (p_column == 1)
		{
			// A value that is not an integer throws NumberFormatException, which is not caught
			// here; BigDecimal below does the same.
			p_sqlConstr.getWhereBinds().addElement(Long.valueOf(p_value));
		}
		else if (p_column == 4)
		{
			p_sqlConstr.getWhereBinds().addElement(new BigDecimal(p_value));
		}
		else if (!l_isString)
		{
			// Only code 2, TIMESTAMP_VALUE, gets here, since a code outside 0 to 4 already threw
			// above; the value is trimmed before the ISO 8601 parse.
			p_sqlConstr.getWhereBinds().addElement(WebdavUtil.convertISO8601ToTimeStamp(p_value.trim()));
		}
		else
		{
			// The string goes in as a one-element String[], unlike the other binds; only LIKE
			// escapes it, so = compares it as written.
			p_sqlConstr.getWhereBinds().addElement(new String[] { p_operator == 5 ? JDBCUtil.escapeDavLikeString(p_value) : p_value });
		}
	}

	/**
	 * Adds an "is defined" condition for a dead property: the entry XF must own a property of
	 * definition p_propDefID. p_defined is not used here.
	 */
	public void deadPropertyIsDefinedSql(DaslSqlConstructor p_sqlConstr, int p_propDefID, int p_sqlCounter, int p_defined)
		throws ParseException
	{
		// Each condition gets its own alias from p_sqlCounter, e.g. XFP3 for 3.
		String l_xfp = "XFP" + p_sqlCounter;
		p_sqlConstr.getWhere().append("XF.FILE_ID IN (SELECT ").append(l_xfp).append(".PROPERTY_OWNER_ID FROM XYF_PROPERTIES ").append(l_xfp)
			.append(" WHERE ").append(l_xfp).append(".PROPERTY_OWNER_TYPE = 0 AND ").append(l_xfp).append(".PROPERTY_DEFINITION_ID = ?) ");
		p_sqlConstr.getWhereBinds().addElement(Integer.valueOf(p_propDefID));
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

package com.bridelin.common.properties.sql.oracle;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCUtil;
import com.bridelin.util.WebdavUtil;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * Oracle specific DASL SQL.
 */
public class InlineViewDaslSql extends DaslSql
{

	static{ ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/properties/sql/oracle/InlineViewDaslSql.java,v 1.2 2006/12/01 01:01:32 devuser1 Exp $"); }

	/**
	 * Adds a dead property condition to the DASL SQL, joining another XYF_PROPERTIES alias
	 */
	public void deadPropertyWhereSql(DaslSqlConstructor p_sqlConstr, String p_value, int p_operator, boolean p_isCaseSensitive,
	    int p_propDef, int p_sqlCounter, int p_column, boolean p_isNot, int p_defined)
		throws ParseException, BadRequestException
	{
		// Only a plain property condition can be inlined; any nonzero p_defined is rejected before
		// anything is appended to the SQL.
		if( p_defined != 0 )
		{
			throw new BadRequestException("InlineViewDaslSql:50 - Cant inline a where with a file_type restriction.");
		}

		// Each condition gets its own alias, e.g. a counter of 2 gives XFP2, so several property
		// conditions can join the table without clashing.
		String l_xfp = "XFP" + p_sqlCounter;
		String l_firstPrefix = null;
		//Droping in 0-9 in the beginning.  Will parse to find the appropriate prefix.
		//There is a chance that the first character of the prefix was assigned a numeric character
		//So will not stop at the first occurrence.
		for( int i = 0; i < 10 && i < p_sqlConstr.getFrom().length(); i++)
		{
			if( p_sqlConstr.getFrom().charAt(i) == '.' )
			{
				l_firstPrefix = p_sqlConstr.getFrom().substring(0, i);
			}
		}
		// With no earlier alias, this condition provides the selected columns; otherwise it is
		// added to the FROM list after a comma.
		if( l_firstPrefix == null )
		{
			//No earlier alias yet, so this one supplies the selected owner columns
			p_sqlConstr.getFrom().append( l_xfp + ".PROPERTY_OWNER_ID, " + l_xfp + ".VERSION_NUMBER FROM ");
		}
		else
		{
			p_sqlConstr.getFrom().append(", ");
		}

		//From is the same-ish no matter what
		p_sqlConstr.getFrom().append("XYF_PROPERTIES ");
		p_sqlConstr.getFrom().append(l_xfp);

		p_sqlConstr.getWhere().append(l_xfp);
		p_sqlConstr.getWhere().append(".PROPERTY_OWNER_TYPE = " );
		p_sqlConstr.getWhere().append(0);
		p_sqlConstr.getWhere().append(" AND ");

		p_sqlConstr.getWhere().append( l_xfp );
		p_sqlConstr.getWhere().append( ".PROPERTY_DEFINITION_ID = ? AND ");
		StringBuffer l_prefix = new StringBuffer();
		StringBuffer l_suffix = new StringBuffer();
		l_suffix.append( " " );

		// The optional NOT and UPPER( go around the column, and the suffix closes UPPER, so
		// case-insensitive matching applies to both sides.
		if( p_isNot )
		{
			l_prefix.append( "NOT " );
		}

		if( !p_isCaseSensitive )
		{
			l_prefix.append( "UPPER(" );
			l_suffix.append( ") " );
		}

		// Binds are added in the same order as their '?' markers: the definition id first, then
		// the compared value further down.
		p_sqlConstr.getWhereBinds().addElement( new Integer( p_propDef ) );

		p_sqlConstr.getWhere().append( getWhereColumnName(l_xfp, p_column, l_prefix.toString(), l_suffix.toString() ) );

		p_sqlConstr.getWhere().append( DaslSql.operatorLookup( p_operator ) );

		if( !p_isCaseSensitive )
		{
			p_sqlConstr.getWhere().append(" UPPER(");
		}
		p_sqlConstr.getWhere().append(" ? ");
		if( !p_isCaseSensitive )
		{
			p_sqlConstr.getWhere().append(")");
		}

		//Checking for properties that need the LIKE escape
		if( (p_column == 0 || p_column == 3) 
		     && p_operator == 5 )
		{
			p_sqlConstr.getWhere().append(" ESCAPE N'\\' ");
		}
		
		// Later conditions are tied to the first alias by owner id, and by the same version or a
		// first-alias version of -1.
		if( l_firstPrefix != null )
		{
			p_sqlConstr.getWhere().append(" AND ");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".PROPERTY_OWNER_ID = "+ l_xfp + ".PROPERTY_OWNER_ID AND (");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".VERSION_NUMBER = "+ l_xfp + ".VERSION_NUMBER OR ");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".VERSION_NUMBER = -1)");
		}

		// Non-string columns are bound as typed values. A value that cannot be parsed throws here,
		// after the SQL text has already been appended.
		if( p_column != 0 && p_column != 3 )
		{
			if( p_column == 1 )
			{
				p_sqlConstr.getWhereBinds().addElement( Long.valueOf( p_value ) );
			}
			else if( p_column == 4 )
			{
				p_sqlConstr.getWhereBinds().addElement( new BigDecimal( p_value ) );
			}
			else
			{
				//If we get a supported TIMESTAMP format try to convert it.
				p_sqlConstr.getWhereBinds().addElement(WebdavUtil.convertISO8601ToTimeStamp(p_value.trim()));
			}
		}
		else //we should have a string for the value
		{
			String l_value = p_value;
			if( p_operator == 5 )
			{
				l_value = JDBCUtil.escapeDavLikeString( p_value );
			}
			// A string value is bound wrapped in a one-element array rather than as a bare String.
			p_sqlConstr.getWhereBinds().addElement( new String[]{l_value} );
		}
	}

	/**
	 * Adds an "is defined" condition for a dead property, using the same alias and join rules as
	 * deadPropertyWhereSql but with no value comparison.
	 */
	public void deadPropertyIsDefinedSql(DaslSqlConstructor p_sqlConstr, int p_propDefID, int p_sqlCounter, int p_defined)
			throws ParseException
	{
		String l_xfp = "XFP" + p_sqlCounter;
		String l_firstPrefix = null;
		//Droping in 0-9 in the beginning.  Will parse to find the appropriate prefix.
		//There is a chance that the first character of the prefix was assigned a numeric character
		//So will not stop at the first occurrence.
		for( int i = 0; i < 10 && i < p_sqlConstr.getFrom().length(); i++)
		{
			if( p_sqlConstr.getFrom().charAt(i) == '.' )
			{
				l_firstPrefix = p_sqlConstr.getFrom().substring(0, i);
			}
		}
		if( l_firstPrefix == null )
		{
			//No earlier alias yet, so this one supplies the selected owner columns
			p_sqlConstr.getFrom().append( l_xfp + ".PROPERTY_OWNER_ID, " + l_xfp + ".VERSION_NUMBER FROM ");
		}
		else
		{
			p_sqlConstr.getFrom().append(", ");
		}

		//From is the same-ish no matter what
		p_sqlConstr.getFrom().append("XYF_PROPERTIES ");
		p_sqlConstr.getFrom().append(l_xfp);

		p_sqlConstr.getWhere().append(l_xfp);
		p_sqlConstr.getWhere().append(".PROPERTY_OWNER_TYPE = " );
		p_sqlConstr.getWhere().append(0);
		p_sqlConstr.getWhere().append(" AND ");
		p_sqlConstr.getWhere().append(l_xfp);
		p_sqlConstr.getWhere().append(".PROPERTY_DEFINITION_ID = ? ");
		p_sqlConstr.getWhereBinds().addElement(new Integer(p_propDefID));
		
		if( l_firstPrefix != null )
		{
			p_sqlConstr.getWhere().append(" AND ");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".PROPERTY_OWNER_ID = "+ l_xfp + ".PROPERTY_OWNER_ID AND (");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".VERSION_NUMBER = "+ l_xfp + ".VERSION_NUMBER OR ");
			p_sqlConstr.getWhere().append(l_firstPrefix + ".VERSION_NUMBER = -1)");
		}
	}

}

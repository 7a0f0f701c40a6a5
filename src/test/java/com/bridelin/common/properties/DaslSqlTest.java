/*
 * Checks the two DaslSql implementations that sqlClassLookup returns for the InlineView name and
 * for the package name. Each test feeds dead-property conditions into a DaslSqlConstructor and
 * compares its FROM text, WHERE text and bind list. The inline variant selects owner ID and
 * version from alias XFP1 and joins each later alias to it. The generic variant turns each
 * condition into an IN subquery on XF.FILE_ID and leaves FROM empty. Both append the definition ID
 * and then the typed value to one shared bind list, so bind positions follow call order.
 */
package com.bridelin.common.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.common.properties.sql.DaslSql;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DASL conditions on dead properties, from the objects the server looks up.
 */
public class DaslSqlTest
{
	private DaslSql m_inline;
	private DaslSql m_generic;
	/**
	 * Shared by every call within a test, so FROM and the binds pile up across conditions; JUnit
	 * builds a new test instance per method, so each test starts with an empty constructor.
	 */
	private DaslSqlConstructor m_sql = new DaslSqlConstructor();

	@BeforeEach
	public void lookUp() throws Exception
	{
		OracleJDBCConnection l_dbcon = StandIn.connect();
		m_inline = (DaslSql)l_dbcon.sqlClassLookup("com.bridelin.common.properties.InlineView");
		m_generic = (DaslSql)l_dbcon.sqlClassLookup("com.bridelin.common.properties");
	}

	@Test
	public void inlinesTheFirstConditionAndJoinsLaterOnesToIt() throws Exception
	{
		// The argument 1 picks alias XFP1, so this condition supplies the select list and the
		// start of FROM rather than a join.
		m_inline.deadPropertyWhereSql(m_sql, "abc", 0, true, 7, 1, 0, false, 0);
		assertEquals("XFP1.PROPERTY_OWNER_ID, XFP1.VERSION_NUMBER FROM XYF_PROPERTIES XFP1", m_sql.getFrom().toString());
		assertEquals("XFP1.PROPERTY_OWNER_TYPE = 0 AND XFP1.PROPERTY_DEFINITION_ID = ? AND XFP1.STRING_VALUE = ? ", m_sql.getWhere().toString());
		// Only WHERE is cleared, so the next assertion sees just the second condition's text while
		// FROM and the binds keep the first one's entries.
		m_sql.getWhere().setLength(0);
		m_inline.deadPropertyWhereSql(m_sql, "a\\b%", 5, false, 8, 2, 3, true, 0);
		assertEquals("XFP1.PROPERTY_OWNER_ID, XFP1.VERSION_NUMBER FROM XYF_PROPERTIES XFP1, XYF_PROPERTIES XFP2", m_sql.getFrom().toString());
		// Alias XFP2 is tied to XFP1 by owner ID and by version, and a version of -1 on XFP1 also
		// matches.
		assertEquals("XFP2.PROPERTY_OWNER_TYPE = 0 AND XFP2.PROPERTY_DEFINITION_ID = ? AND NOT UPPER(XFP2.DISPLAY_VALUE ) LIKE UPPER( ? ) ESCAPE N'\\'  AND " +
				"XFP1.PROPERTY_OWNER_ID = XFP2.PROPERTY_OWNER_ID AND (XFP1.VERSION_NUMBER = XFP2.VERSION_NUMBER OR XFP1.VERSION_NUMBER = -1)", m_sql.getWhere().toString());
		assertEquals(7, m_sql.getWhereBinds().get(0));
		assertArrayEquals(new String[] { "abc" }, (String[])m_sql.getWhereBinds().get(1));
		assertEquals(8, m_sql.getWhereBinds().get(2));
		// The value a\b% is bound as a\\b%, its backslash doubled so that under ESCAPE it matches
		// a literal backslash while % stays a wildcard.
		assertArrayEquals(new String[] { "a\\\\b%" }, (String[])m_sql.getWhereBinds().get(3));

		m_sql.getWhere().setLength(0);
		m_inline.deadPropertyIsDefinedSql(m_sql, 9, 3, 1);
		assertEquals("XFP3.PROPERTY_OWNER_TYPE = 0 AND XFP3.PROPERTY_DEFINITION_ID = ?  AND XFP1.PROPERTY_OWNER_ID = XFP3.PROPERTY_OWNER_ID AND " +
				"(XFP1.VERSION_NUMBER = XFP3.VERSION_NUMBER OR XFP1.VERSION_NUMBER = -1)", m_sql.getWhere().toString());
		// With two binds per condition, the definition ID of the third call lands at position 4;
		// the is-defined condition adds no value bind.
		assertEquals(9, m_sql.getWhereBinds().get(4));
	}

	@Test
	public void bindsTypedValuesAndRefusesAFileTypeRestriction() throws Exception
	{
		for (DaslSql l_dasl : new DaslSql[] { m_inline, m_generic })
		{
			DaslSqlConstructor l_sql = new DaslSqlConstructor();
			// Each call adds a definition ID and then a value, so the four values land at
			// positions 1, 3, 5 and 7.
			l_dasl.deadPropertyWhereSql(l_sql, "42", 3, true, 1, 1, 1, false, 0);
			l_dasl.deadPropertyWhereSql(l_sql, "1.50", 4, true, 1, 2, 4, false, 0);
			// The surrounding spaces are dropped before the instant is parsed, since the bound
			// Timestamp equals the parse of the trimmed text.
			l_dasl.deadPropertyWhereSql(l_sql, " 2006-12-01T01:01:32Z ", 1, true, 1, 3, 2, false, 0);
			// A backslash before _ is kept as an escape of the wildcard, while the one before x is
			// doubled, so a\_b\x binds as a\_b\\x.
			l_dasl.deadPropertyWhereSql(l_sql, "a\\_b\\x", 5, true, 1, 4, 0, false, 0);
			assertEquals(Long.valueOf(42), l_sql.getWhereBinds().get(1));
			assertEquals(new BigDecimal("1.50"), l_sql.getWhereBinds().get(3));
			assertEquals(Timestamp.from(java.time.Instant.parse("2006-12-01T01:01:32Z")), l_sql.getWhereBinds().get(5));
			assertArrayEquals(new String[] { "a\\_b\\\\x" }, (String[])l_sql.getWhereBinds().get(7));
			// Text that is no date fails with ParseException instead of being bound.
			assertThrows(ParseException.class, () -> l_dasl.deadPropertyWhereSql(l_sql, "yesterday", 1, true, 1, 5, 2, false, 0));
		}
		DaslSqlConstructor l_sql = new DaslSqlConstructor();
		// A last argument of 1 makes the inline variant throw BadRequestException.
		assertThrows(BadRequestException.class, () -> m_inline.deadPropertyWhereSql(l_sql, "x", 0, true, 1, 1, 0, false, 1));
		// FROM and WHERE are still empty and the bind list prints as [], so the refusal comes
		// before anything is written.
		assertEquals("[]", l_sql.getFrom().toString() + l_sql.getWhere() + l_sql.getWhereBinds());
	}

	@Test
	public void genericConditionsAreSubqueriesEndedByTheOracleEscape() throws Exception
	{
		m_generic.deadPropertyWhereSql(m_sql, "a%", 5, false, 7, 1, 0, true, 0);
		assertEquals("XF.FILE_ID IN (SELECT XFP1.PROPERTY_OWNER_ID FROM XYF_PROPERTIES XFP1 WHERE XFP1.PROPERTY_OWNER_TYPE = 0 AND " +
				"XFP1.PROPERTY_DEFINITION_ID = ? AND NOT UPPER(XFP1.STRING_VALUE ) LIKE UPPER( ? ) ESCAPE N'\\') ", m_sql.getWhere().toString());
		m_sql.getWhere().setLength(0);
		// Operator argument 1 yields > on NUMBER_VALUE, with the value bound after the definition
		// ID.
		m_generic.deadPropertyWhereSql(m_sql, "5", 2, true, 7, 2, 1, false, 0);
		assertEquals("XF.FILE_ID IN (SELECT XFP2.PROPERTY_OWNER_ID FROM XYF_PROPERTIES XFP2 WHERE XFP2.PROPERTY_OWNER_TYPE = 0 AND " +
				"XFP2.PROPERTY_DEFINITION_ID = ? AND XFP2.NUMBER_VALUE > ? ) ", m_sql.getWhere().toString());
		m_sql.getWhere().setLength(0);
		m_generic.deadPropertyIsDefinedSql(m_sql, 9, 3, 0);
		assertEquals("XF.FILE_ID IN (SELECT XFP3.PROPERTY_OWNER_ID FROM XYF_PROPERTIES XFP3 WHERE XFP3.PROPERTY_OWNER_TYPE = 0 AND " +
				"XFP3.PROPERTY_DEFINITION_ID = ?) ", m_sql.getWhere().toString());
		// String[] binds are shown by their one element so the list compares as text: ID 7, the
		// pattern, ID 7, value 5 and the is-defined ID 9.
		assertEquals("[7, [a%], 7, 5, 9]", m_sql.getWhereBinds().stream().map(b -> b instanceof String[] ? "[" + ((String[])b)[0] + "]" : "" + b).toList().toString());
		assertEquals("", m_sql.getFrom().toString());
	}
}

package com.bridelin;

import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Opens connections to the Oracle stand-in from its settings, and sets up and reads the rows the
 * tests look at.
 */
public class StandIn
{
	public static Properties settings() throws Exception
	{
		Properties l_settings = new Properties();
		// A missing resource gives a null stream, and load then throws NullPointerException.
		l_settings.load(StandIn.class.getResourceAsStream("/oracle-stand-in.properties"));
		return l_settings;
	}

	public static OracleJDBCConnection connect() throws Exception
	{
		return connect("");
	}

	/**
	 * @param p_urlSuffix added to the URL, so that the connection counts as another database's
	 */
	public static OracleJDBCConnection connect(String p_urlSuffix) throws Exception
	{
		Properties l_settings = settings();
		OracleJDBCConnection l_dbcon = new OracleJDBCConnection("test", Integer.valueOf(1), l_settings.getProperty("url") + p_urlSuffix,
				l_settings.getProperty("user"), l_settings.getProperty("password"));
		// Ends the transaction the constructor's queries began, as a server does before using it.
		l_dbcon.rollback();
		return l_dbcon;
	}

	/**
	 * Binds p_binds to the "?" marks in order, returns the update count, and always closes the
	 * statement.
	 */
	public static int execute(JDBCConnection p_dbcon, String p_sql, Object... p_binds) throws SQLException
	{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
		try
		{
			for (int i = 0; i < p_binds.length; i++)
			{
				l_stmt.setObject(i + 1, p_binds[i]);
			}
			return l_stmt.executeUpdate();
		}
		finally
		{
			l_stmt.close();
		}
	}

	/**
	 * The rows of a query, each as a list of its columns' values as strings (null stays null).
	 */
	public static List<List<String>> rows(JDBCConnection p_dbcon, String p_sql, Object... p_binds) throws SQLException
	{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
		try
		{
			for (int i = 0; i < p_binds.length; i++)
			{
				l_stmt.setObject(i + 1, p_binds[i]);
			}
			// The result set is closed inside rows(ResultSet) before the statement closes here.
			return rows(l_stmt.executeQuery());
		}
		finally
		{
			l_stmt.close();
		}
	}

	public static List<List<String>> rows(ResultSet p_rset) throws SQLException
	{
		List<List<String>> l_rows = new ArrayList<List<String>>();
		while (p_rset.next())
		{
			List<String> l_row = new ArrayList<String>();
			for (int i = 1; i <= p_rset.getMetaData().getColumnCount(); i++)
			{
				// SQL NULL stays null and prints as "null" in the list text the tests compare.
				l_row.add(p_rset.getString(i));
			}
			l_rows.add(l_row);
		}
		// Closed here, so the caller must not read it again.
		p_rset.close();
		return l_rows;
	}

	/**
	 * The rows a SQL object handed out, as text; the wrapper is closed.
	 */
	public static String read(JDBCResultSetWrapper p_wrapper) throws SQLException
	{
		String l_rows = rows(p_wrapper.getResultSet()).toString();
		p_wrapper.close();
		return l_rows;
	}

	/**
	 * The first column of the first row, or null when there is none.
	 */
	public static String value(JDBCConnection p_dbcon, String p_sql, Object... p_binds) throws SQLException
	{
		List<List<String>> l_rows = rows(p_dbcon, p_sql, p_binds);
		// Further rows and columns are ignored.
		return l_rows.isEmpty() ? null : l_rows.get(0).get(0);
	}
}

/*
 * Oracle stand-in (stubs/oracle), not the real Oracle driver: a java.sql.Driver for URLs
 * "jdbc:oracle-on-mariadb://host:port/database" that opens MariaDB in its Oracle mode and hands
 * its connection out as the real driver's oracle.jdbc.OracleConnection. Every java.sql call goes to
 * MariaDB unchanged; of Oracle's own calls only those this project makes are answered.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

public class OracleOnMariaDbDriver implements Driver
{
  public static final String URL_PREFIX = "jdbc:oracle-on-mariadb:";

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleOnMariaDbDriver());
    }
    catch (SQLException l_sqe)
    {
      throw new ExceptionInInitializerError(l_sqe);
    }
  }

  public Connection connect(String p_url, Properties p_info) throws SQLException
  {
    if (!acceptsURL(p_url))
    {
      return null;
    }
    Connection l_conn = DriverManager.getConnection("jdbc:mariadb:" + p_url.substring(URL_PREFIX.length()), p_info);
    Statement l_stmt = l_conn.createStatement();
    try
    {
      // As in Oracle, '' is stored as NULL; the session runs in GMT, as the project reads the database time.
      l_stmt.execute("SET sql_mode='ORACLE,NO_BACKSLASH_ESCAPES,EMPTY_STRING_IS_NULL'");
      l_stmt.execute("SET time_zone='+00:00'");
      // Oracle's own isolation level: row locks are taken only on the rows a statement selects.
      l_stmt.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ COMMITTED");
    }
    finally
    {
      l_stmt.close();
    }
    return (Connection)wrap(OracleConnection.class, l_conn, l_conn);
  }

  private static Object wrap(Class p_oracleType, Object p_target, Connection p_conn)
  {
    return Proxy.newProxyInstance(OracleOnMariaDbDriver.class.getClassLoader(), new Class[] { p_oracleType },
        new Handler(p_target, p_conn));
  }

  /**
   * Passes java.sql calls to the MariaDB object and wraps the statements and result sets they give;
   * answers the Oracle calls the project makes.
   */
  private static class Handler implements InvocationHandler
  {
    private static final Class[] SQL_TYPES = { Connection.class, PreparedStatement.class, ResultSet.class };

    private Object m_target;
    private Connection m_conn;
    private boolean m_implicitCachingEnabled = false;
    private int m_statementCacheSize = 0;

    Handler(Object p_target, Connection p_conn)
    {
      m_target = p_target;
      m_conn = p_conn;
    }

    public Object invoke(Object p_proxy, Method p_method, Object[] p_args) throws Throwable
    {
      String l_name = p_method.getName();
      if (l_name.equals("setTimestamp") && p_args.length == 3 && p_args[1] == null)
      {
        // MariaDB's driver fails on a null timestamp with a calendar; JDBC binds it as NULL.
        ((PreparedStatement)m_target).setNull(((Integer)p_args[0]).intValue(), Types.TIMESTAMP);
        return null;
      }
      for (int i = 0; i < SQL_TYPES.length; i++)
      {
        if (SQL_TYPES[i].isInstance(m_target))
        {
          Method l_sqlMethod;
          try
          {
            l_sqlMethod = SQL_TYPES[i].getMethod(l_name, p_method.getParameterTypes());
          }
          catch (NoSuchMethodException l_nsme)
          {
            break;
          }
          return wrapResult(invokeTarget(l_sqlMethod, p_args));
        }
      }
      // The cache settings are only stored and read back. Unlike Oracle's driver, this stub never
      // caches a statement.
      if (l_name.equals("setImplicitCachingEnabled"))
      {
        m_implicitCachingEnabled = ((Boolean)p_args[0]).booleanValue();
        return null;
      }
      if (l_name.equals("getImplicitCachingEnabled"))
      {
        return Boolean.valueOf(m_implicitCachingEnabled);
      }
      if (l_name.equals("setStatementCacheSize"))
      {
        m_statementCacheSize = ((Integer)p_args[0]).intValue();
        return null;
      }
      if (l_name.equals("getStatementCacheSize"))
      {
        return Integer.valueOf(m_statementCacheSize);
      }
      if (l_name.equals("setFormOfUse"))
      {
        // MariaDB's columns are all UTF-8: a national-character bind is a plain one.
        return null;
      }
      // This stub reads the BLOB by column index only, and the column holds a LOB_SEGMENT id.
      // Oracle's getBLOB also takes a column name and reads a BLOB locator.
      if (l_name.equals("getBLOB") && p_args[0] instanceof Integer)
      {
        ResultSet l_rset = (ResultSet)m_target;
        long l_lobID = l_rset.getLong(((Integer)p_args[0]).intValue());
        return l_rset.wasNull() ? null : new LobSegmentBlob(m_conn, l_lobID);
      }
      if (l_name.equals("equals"))
      {
        return Boolean.valueOf(p_proxy == p_args[0]);
      }
      if (l_name.equals("hashCode"))
      {
        return Integer.valueOf(System.identityHashCode(p_proxy));
      }
      if (l_name.equals("toString"))
      {
        return "Oracle stand-in over " + m_target;
      }
      throw new SQLFeatureNotSupportedException("Oracle stand-in: " + p_method + " is not supported");
    }

    private Object invokeTarget(Method p_method, Object[] p_args) throws Throwable
    {
      try
      {
        return p_method.invoke(m_target, p_args);
      }
      catch (InvocationTargetException l_ite)
      {
        throw l_ite.getCause();
      }
    }

    private Object wrapResult(Object p_result)
    {
      // A CallableStatement comes out as an OraclePreparedStatement and a plain Statement stays
      // unwrapped, where Oracle's driver gives its own statement types.
      if (p_result instanceof PreparedStatement)
      {
        return wrap(OraclePreparedStatement.class, p_result, m_conn);
      }
      if (p_result instanceof ResultSet)
      {
        return wrap(OracleResultSet.class, p_result, m_conn);
      }
      return p_result;
    }
  }

  public boolean acceptsURL(String p_url)
  {
    return p_url != null && p_url.startsWith(URL_PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String p_url, Properties p_info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("Oracle stand-in: no logger");
  }
}

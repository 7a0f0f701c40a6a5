package com.bridelin.common.dbConnect.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.util.XSSLog;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

/**
 * Oracle connection that finds the LOB chunk size and the server major version, with both cached
 * per JDBC URL, and maps generic classes to Oracle SQL implementations.
 */
public class OracleJDBCConnection extends JDBCConnection
{
  public static final int MAJOR_VERSION_UNKNOWN = 0;

  /**
   * The generic statement cache is always turned off; Oracle's implicit cache of 100 statements is
   * used instead, and failures are only logged.
   */
  public void setStatementCacheEnabled(boolean p_statementCacheEnabled)
  {
    // Set the super's m_statementCacheEnabled field to false. The oracle
    // implicit statement cache is toggled using the below methods instead.
    super.setStatementCacheEnabled(false);

    try
    {
      if(p_statementCacheEnabled)
      {
        ((OracleConnection)m_conn).setImplicitCachingEnabled(true);
        ((OracleConnection)m_conn).setStatementCacheSize(100);
      }
      else
      {
        ((OracleConnection)m_conn).setImplicitCachingEnabled(false);
        ((OracleConnection)m_conn).setStatementCacheSize(0);
      }

    }
    catch(SQLException l_sqe)
    {
      XSSLog.logException(0, "OracleJDBCConnection:71", "Error setting the Oracle Implicit Statement Cache", l_sqe);
    }
  }

  public OracleJDBCConnection(String p_poolIDString, Integer p_poolID, String p_JDBCConnectionURL, String p_dbUserName,
      String p_dbPassword) throws SQLException
  {
    m_poolIDString = p_poolIDString;
    m_poolID = p_poolID;
    m_created = System.currentTimeMillis();

    Properties l_props = new Properties();
    l_props.put("user", p_dbUserName);
    l_props.put("password", p_dbPassword);
    // Driver properties that let large strings bind as CLOBs and free memory when statements enter
    // the implicit cache.
    l_props.put("SetBigStringTryClob", "true");
    l_props.put("oracle.jdbc.FreeMemoryOnEnterImplicitCache", "true");

    m_conn = DriverManager.getConnection(p_JDBCConnectionURL, l_props);
    // Auto-commit is off, so writes need an explicit commit.
    m_conn.setAutoCommit(false);

    // Chunk sizes are kept in a static table keyed by URL, so only the first connection to a
    // database runs the query.
    Integer l_size = (Integer) m_chunkSizes.get(p_JDBCConnectionURL);

    if ( l_size == null )
    {
      PreparedStatement l_stmt = null;
      ResultSet l_rset = null;
      try 
      {
        try
        {
          /**
           * We want to use the chunksize of our structures.
           */
          l_stmt = m_conn.prepareStatement("SELECT DBMS_LOB.GETCHUNKSIZE(DATA) FROM XYF_BLOBS WHERE ROWNUM < 2");
          l_rset = l_stmt.executeQuery();
          l_rset.next();
          m_chunkSize = l_rset.getInt(1);

          m_chunkSizes.put(p_JDBCConnectionURL, new Integer(m_chunkSize));
        }
        finally 
        {
          if ( l_rset != null )  
          {
            l_rset.close();
          }
          if ( l_stmt != null ) 
          {
            l_stmt.close();
          }
        }
      } 
      catch ( SQLException l_se ) 
      {
        // Fall back to the default chunk size without logging
        m_chunkSize = 8132;
      } 
    }
    else {
      m_chunkSize = l_size.intValue();
    }

    // The major version is also cached per URL and queried only once per database.
    Integer l_majorVersion = (Integer)m_versions.get(p_JDBCConnectionURL);
    if ( l_majorVersion == null )
    {
      PreparedStatement l_stmt = null;
      ResultSet l_rset = null;
      try 
      {
        try
        {
          /**
           * We want to know what version of the Oracle database we are talking to.
           */
          l_stmt = m_conn.prepareStatement(  "SELECT SUBSTR(BANNER, INSTR(UPPER(BANNER), 'RELEASE') + 8) " +
                                             "FROM V$VERSION " +
                                             "WHERE INSTR(UPPER(BANNER), 'RELEASE') > 0 AND " +
                                             "      INSTR(UPPER(BANNER), 'ORACLE') > 0");
          l_rset = l_stmt.executeQuery();
          if(l_rset.next())
          {
            try
            {
              // Example: a banner tail of "10.2.0.1.0 - Production" is cut at the first dot,
              // giving 10.
              String l_ver = l_rset.getString(1).trim();
              int dot = l_ver.indexOf('.');
              m_majorVersion = Integer.parseInt(l_ver.substring(0, dot));
              m_versions.put(p_JDBCConnectionURL, new Integer(m_majorVersion));
            }
            catch(NumberFormatException l_nfe)
            {
              // An unparsable version is not cached, so later connections retry the query.
              m_majorVersion = MAJOR_VERSION_UNKNOWN;
            }
          }
          l_rset.close();
          l_stmt.close();
        }
        finally
        {
          if ( l_rset != null )  
          {
            l_rset.close();
          }
          if ( l_stmt != null ) 
          {
            l_stmt.close();
          }
        }
      } 
      catch (SQLException l_sqe)
      {
        // If no rows were returned or an SQL error occured, 
        // make sure m_majorVersion is set and move on
        m_majorVersion = MAJOR_VERSION_UNKNOWN;
      }
    }
    else {
      m_majorVersion = l_majorVersion.intValue();
    }
  }

  /**
   * Gets the Oracle-specific implementation for the specified class.
   *   
   * @see JDBCConnection#sqlClassLookup(String)
   * @param p_className
   * @throws InternalException if the Java exception is enclosed
   * @return the object for the requested class
   */
  public Object sqlClassLookup(String p_className) throws InternalException
  {
    // Implementations are cached statically, so one instance is shared by every Oracle connection.
    Object l_return = m_sqlClasses.get(p_className);

    if (l_return == null)
    {
      l_return = loadClass(p_className);
    }

    return l_return;
  }

  /**
   * Returns the size of the chunking on this BLOB. 
   * Default = 8132
   *
   * @return an <code>int</code> value
   */
  public int getChunkSize() {
    return m_chunkSize;
  }

  /**
   * Returns the major release number of this database
   * @return an <code>int</code> value
   */
  public int getMajorVersion() {
    return m_majorVersion;
  }
  
  /**
   * No temporary table setup is needed for Oracle; the fixed search
   * temporary table name is returned.
   *
   * @param p_name a <code>String</code> value
   * @param p_uniqueID an <code>int</code> value
   * @return the name of the temporary table
   * @exception InternalException if an error occurs
   */
  public String initializeTemporaryTable(String p_name, int p_uniqueID) throws InternalException {
    // Every caller gets the same fixed table name, whatever the name or id passed in.
    return SEARCH_TEMP_TABLE_NAME;
  }

  public void cleanupTemporaryTable(String p_name, int p_uniqueID) throws InternalException {
  }

  /**
  * Oracle does not support TRANSACTION_READ_UNCOMMITTED and TRANSACTION_REPEATABLE_READ, so for those the current isolation level is kept
  * @param p_iLevel int value which is set as transaction iso. level
  */
  public void setTransactionIsolation(int p_iLevel) throws SQLException
  {
    // These two are not supported by Oracle so the default isolation level is kept
    if (p_iLevel == TRANSACTION_READ_UNCOMMITTED || p_iLevel == TRANSACTION_REPEATABLE_READ)
    {
    }
    else
    {
      // Only levels Oracle supports reach the driver; the other two are ignored and the current
      // level stays.
      super.setTransactionIsolation(p_iLevel);
    }
  }
  
    protected PreparedStatement createPreparedStatement(
        PreparedStatement   p_stmt, 
        String              p_sql,
        JDBCConnection      p_dbcon
        ) {
        // Statements are wrapped so their result sets come back as OracleJDBCResultSet.
        return new OracleJDBCPreparedStatement(p_stmt, p_sql, p_dbcon);
    }

  protected int m_chunkSize = 8132;
  protected int m_majorVersion = MAJOR_VERSION_UNKNOWN;
  
  /**
   * Maps class names to the names of their Oracle-specific implementations.
   */
  private static HashMap m_sqlClassNames;
  static {
    // Maps each generic class name to the name of its Oracle SQL implementation. Names not listed
    // here fall back to the superclass lookup.
    HashMap l_hash = new HashMap(20);
	// Set up the hashtable with all our overrides here.
	try{
    l_hash.put("com.bridelin.common.ParameterMaster", "com.bridelin.common.sql.oracle.ParameterMasterSql");
    l_hash.put("com.bridelin.common.dbConnect.JDBCConnectionPool", "com.bridelin.common.dbConnect.sql.oracle.JDBCConnectionPoolSql");
		l_hash.put("com.bridelin.fileSystem.BandwidthUsedListener", "com.bridelin.fileSystem.sql.oracle.BandwidthUsedListenerSql");
    l_hash.put("com.bridelin.fileSystem.BinaryObject", "com.bridelin.fileSystem.sql.oracle.BinaryObjectSql");
    l_hash.put("com.bridelin.fileSystem.Directory", "com.bridelin.fileSystem.sql.oracle.DirectorySql");
    l_hash.put("com.bridelin.fileSystem.DirectoryEntry", "com.bridelin.fileSystem.sql.oracle.DirectoryEntrySql");
		l_hash.put("com.bridelin.fileSystem.DirectorySizeManagerThread", "com.bridelin.fileSystem.sql.oracle.DirectorySizeManagerThreadSql");
        l_hash.put("com.bridelin.fileSystem.ExternalStorageCheckThread", "com.bridelin.storageServer.admin.sql.oracle.RecoveryManagerSql");

    l_hash.put("com.bridelin.fileSystem.Lock", "com.bridelin.fileSystem.sql.oracle.LockSql");
    l_hash.put("com.bridelin.fileSystem.Revision", "com.bridelin.fileSystem.sql.oracle.RevisionSql");

    l_hash.put("com.bridelin.common.properties", "com.bridelin.common.properties.sql.oracle.DaslSql");
    l_hash.put("com.bridelin.common.properties.InlineView", "com.bridelin.common.properties.sql.oracle.InlineViewDaslSql");
    l_hash.put("com.bridelin.security.PrincipalUtil", "com.bridelin.security.sql.oracle.PrincipalUtilSql");
    l_hash.put("com.bridelin.security.api.GlobalGroup", "com.bridelin.security.api.sql.oracle.GlobalGroupSql");
    l_hash.put("com.bridelin.security.api.UserBase", "com.bridelin.security.api.sql.oracle.UserBaseSql");
    l_hash.put("com.bridelin.security.api.SessionManagerBase", "com.bridelin.security.api.sql.oracle.SessionManagerBaseSql");
	l_hash.put("com.bridelin.security.ContextImpl", "com.bridelin.security.sql.oracle.ContextImplSql");
    l_hash.put("com.bridelin.storageServer.admin.api.RecoveryManager", "com.bridelin.storageServer.admin.sql.oracle.RecoveryManagerSql");
    l_hash.put("com.bridelin.storageServer.notification.SubscriptionManager", "com.bridelin.storageServer.notification.sql.oracle.SubscriptionManagerSql");
    l_hash.put("com.bridelin.storageServer.permissions.AccessControlTemplateImpl", "com.bridelin.storageServer.permissions.sql.oracle.AccessControlTemplateSql");
    l_hash.put("com.bridelin.util.api.DigestAuthenticator", "com.bridelin.util.api.sql.oracle.DigestAuthenticatorSql");
    l_hash.put("com.bridelin.storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl", "com.bridelin.storageServer.recordsManagement.reports.sql.oracle.TotalNumberOfRecordsReportSql");
	} catch(Exception l_e) {
      XSSLog.logException(0, "OracleJDBCConnection:296", "Failed to load up hashtable with our override values", l_e);
    }
    m_sqlClassNames = l_hash;
  }

  /**
   * This is a cache of classes to improve performance
   */
  private static Hashtable m_sqlClasses =  new Hashtable(101);
  private static Hashtable m_chunkSizes =  new Hashtable(5);
  private static Hashtable m_versions   =  new Hashtable(5);
  

  private Object loadClass(String p_className) throws InternalException
  {
    Object l_return = null;
    try {

	    //check the hashtable first.
        String l_sqlClassName = (String)m_sqlClassNames.get(p_className);
        if (l_sqlClassName != null)
        {
          // Listed classes are created with their no-argument constructor.
          l_return = Class.forName(l_sqlClassName).newInstance();
        }

        //if we can't find it in the hashtable, fall back to the superclass lookup
        if(l_return == null)
        {
          l_return = super.sqlClassLookup(p_className);
        }

        if(l_return == null)
        {
          throw new InternalException("OracleJDBCConnection:10");
        }
        // Only a non-null implementation reaches the cache.
        m_sqlClasses.put(p_className,l_return);
    } 
    catch (Exception l_e) {    	
      throw new InternalException("OracleJDBCConnection:20", l_e);
    }
    return l_return;
  }

  private static final String SEARCH_TEMP_TABLE_NAME = "XYF_FULL_TEXT_SEARCH_TEMP";
  
  static
  {
   ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/common/dbConnect/oracle/OracleJDBCConnection.java,v 51.6 2006/11/01 19:56:53 devuser2 Exp $");
  } // static

}

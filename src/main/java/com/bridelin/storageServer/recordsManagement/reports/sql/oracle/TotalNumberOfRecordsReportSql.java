package com.bridelin.storageServer.recordsManagement.reports.sql.oracle;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSet;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TotalNumberOfRecordsReportSql extends com.bridelin.storageServer.recordsManagement.reports.sql.TotalNumberOfRecordsReportSql
{
	private static final String TAG = "TotalNumberOfRecordsReportSql";

	static
	{
		ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/storageServer/recordsManagement/reports/sql/oracle/TotalNumberOfRecordsReportSql.java,v 1.1 2006/11/01 19:56:53 jdoe Exp $");
	}

	/**
	 * <p> Executes the SQL that counts the records below the records root directory.</p>
	 *
	 * @param p_dbcon                            Database Connection
	 * @param p_virtualServer                    Virtual Server
	 * @param p_RMRootDir                        Root Records Directory
	 * @param p_docClassPropertyDefnId           Property definition ID of the document class property
	 * @param p_recordDocumentClassID            Record File Class ID
	 * @param p_emailRecordDocumentClassID       Email Record File Class ID
	 * @param p_physicalRecordDocumentClassID    Physical Record File Class ID
	 * @return                                   JDBCResultSetWrapper containing the record count
	 * @throws InternalException                 if the query fails
	 */
	public JDBCResultSetWrapper getTotalNumberOfRecords(JDBCConnection p_dbcon, int p_virtualServer, String p_RMRootDir, int p_docClassPropertyDefnId, int p_recordDocumentClassID, int p_emailRecordDocumentClassID, int p_physicalRecordDocumentClassID) throws InternalException {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
		{
			// Counts each plain file ('F') under the root path prefix on this virtual server whose
			// first document-class value matches one of the three record classes. The property
			// must be file-owned (owner type 0) and the value at position 0, so a file is matched
			// at most once per URL row.
			l_stmt = p_dbcon.prepareStatement("SELECT COUNT(XF.FILE_ID) " +
							"FROM  XYF_URLS XU, XYF_FILES XF, XYF_PROPERTIES XP " +
							"WHERE XU.VIRTUAL_SERVER = ? AND XU.FULL_PATH LIKE (? || '%') " +
							" AND XU.FILE_ID = XF.FILE_ID AND XF.FILE_TYPE_CODE = 'F' " +
							"AND XF.FILE_ID = XP.PROPERTY_OWNER_ID AND XP.PROPERTY_OWNER_TYPE = 0 AND XP.PROPERTY_DEFINITION_ID = ? " +
							"AND (XP.NUMBER_VALUE = ? OR XP.NUMBER_VALUE = ? OR XP.NUMBER_VALUE=?) AND XP.VALUE_POSITION = 0 "
							);

			l_stmt.setInt(1, p_virtualServer);
			l_stmt.setString(2, p_RMRootDir);
			l_stmt.setInt(3, p_docClassPropertyDefnId);
			l_stmt.setInt(4, p_recordDocumentClassID);
			l_stmt.setInt(5, p_emailRecordDocumentClassID);
			l_stmt.setInt(6, p_physicalRecordDocumentClassID);

			// The result is a single row with the count; it is 0, not empty, when nothing matches.
			l_rset = l_stmt.executeQuery();
			// On success the statement and result set stay open; the returned wrapper holds both,
			// and the caller must close it to release them.
			return new JDBCResultSetWrapper(l_stmt, (JDBCResultSet) l_rset);
		}
		catch(SQLException l_sqe)
		{
			// On failure nothing is handed back, so both are closed here. Close errors are ignored
			// so that the original SQLException is the one reported.
			try {
				if(l_rset != null)
					l_rset.close();
				if(l_stmt != null)
					l_stmt.close();
			} catch(SQLException l_sqe2)
			{}
			throw new InternalException(TAG+":75", l_sqe);
		}

	}
}

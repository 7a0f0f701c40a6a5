/*
 * Exercises the BinaryObjectSql that sqlClassLookup returns for BinaryObject on XYF_BLOBS rows. It
 * creates a record, writes and empties its content through the DBBinaryObjectStorage from getBlob,
 * and deletes it. It also marks old records with removeStalledBlobs. Each test's writes are rolled
 * back afterwards, so the fixed blob IDs can be reused.
 */
package com.bridelin.fileSystem.sql.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bridelin.StandIn;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The blob records of XYF_BLOBS.
 */
public class BinaryObjectRecordTest
{
	/**
	 * Built with Timestamp.valueOf, so these are local-time values; OLD lies before CUTOFF and NEW
	 * after it.
	 */
	private static final Timestamp OLD = Timestamp.valueOf("2020-01-01 00:00:00");
	private static final Timestamp CUTOFF = Timestamp.valueOf("2021-01-01 00:00:00");
	private static final Timestamp NEW = Timestamp.valueOf("2022-01-01 00:00:00");

	private OracleJDBCConnection m_dbcon;
	private BinaryObjectSql m_sql;

	@BeforeEach
	public void lookUp() throws Exception
	{
		m_dbcon = StandIn.connect();
		m_sql = (BinaryObjectSql)m_dbcon.sqlClassLookup("com.bridelin.fileSystem.BinaryObject");
	}

	@AfterEach
	public void rollback() throws Exception
	{
		m_dbcon.rollback();
	}

	/**
	 * Reads the record's columns as text so a whole row compares against one string; a missing row
	 * gives [].
	 */
	private String row(int p_blobID) throws Exception
	{
		return String.valueOf(StandIn.rows(m_dbcon, "SELECT REF_COUNT, BLOB_SIZE, DIGEST, BLOB_STATE, STORAGE_STATE, STORAGE_LOCATION, " +
				"STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, TEMPORARY_STORAGE_FILENAME FROM XYF_BLOBS WHERE BLOB_ID = ?", p_blobID));
	}

	@Test
	public void createsGetsEmptiesAndDeletesARecord() throws Exception
	{
		m_sql.createBinaryObject(m_dbcon, 5001, NEW, 3, "s5001", 4, "t5001");
		// A new record starts with REF_COUNT 0, size 0, no digest or BLOB_STATE, and STORAGE_STATE
		// 10, plus the given locations and file names.
		assertEquals("[[0, 0, null, null, 10, 3, s5001, 4, t5001]]", row(5001));
		assertEquals(NEW, Timestamp.valueOf(StandIn.value(m_dbcon, "SELECT STORAGE_DATE FROM XYF_BLOBS WHERE BLOB_ID = 5001")));
		DBBinaryObjectStorage l_blob = m_sql.getBlob(m_dbcon, 5001);
		assertEquals(0, l_blob.getSize());
		// Content goes in only after the blob is opened for write; seven bytes at offset 0 show as
		// size 7 on a fresh getBlob.
		l_blob.openBinaryObjectForWrite(5001);
		l_blob.putBytes(0, "content".getBytes());
		assertEquals(7, m_sql.getBlob(m_dbcon, 5001).getSize());

		// REF_COUNT is raised to 2 so the next steps show that removeBlob empties the content but
		// leaves the row and its count.
		StandIn.execute(m_dbcon, "UPDATE XYF_BLOBS SET REF_COUNT = 2 WHERE BLOB_ID = 5001");
		m_sql.removeBlob(m_dbcon, 5001);
		assertEquals(0, m_sql.getBlob(m_dbcon, 5001).getSize());
		assertEquals("[[2, 0, null, null, 10, 3, s5001, 4, t5001]]", row(5001));

		m_sql.deleteBinaryObject(m_dbcon, 5001);
		assertEquals("[]", row(5001));
	}

	@Test
	public void marksOnlyStateTenRecordsOlderThanTheCutoff() throws Exception
	{
		m_sql.createBinaryObject(m_dbcon, 5011, OLD, 1, "old", 1, null);
		m_sql.createBinaryObject(m_dbcon, 5012, NEW, 1, "new", 1, null);
		m_sql.createBinaryObject(m_dbcon, 5013, OLD, 1, "stored", 1, null);
		StandIn.execute(m_dbcon, "UPDATE XYF_BLOBS SET STORAGE_STATE = 20 WHERE BLOB_ID = 5013");
		// Only 5011 has both state 10 and a date before the cutoff: 5012 is too new and 5013 is in
		// state 20, so the count is 1.
		assertEquals(1, m_sql.removeStalledBlobs(m_dbcon, CUTOFF));
		assertEquals("C", StandIn.value(m_dbcon, "SELECT BLOB_STATE FROM XYF_BLOBS WHERE BLOB_ID = 5011"));
		assertNull(StandIn.value(m_dbcon, "SELECT BLOB_STATE FROM XYF_BLOBS WHERE BLOB_ID = 5012"));
		assertNull(StandIn.value(m_dbcon, "SELECT BLOB_STATE FROM XYF_BLOBS WHERE BLOB_ID = 5013"));
	}
}

/*
 * Builds Oracle DDL from descriptions of tables, columns, indexes and constraints, and compares it
 * character for character with the expected text, double spaces included. Extent sizes depend on
 * the kind of table the description uses. A plain SqlTable or Column of no known kind is rejected
 * with an IllegalArgumentException.
 */
package com.bridelin.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridelin.common.dbAbstract.*;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.databases.oracle.OracleTableHandler;

import org.junit.jupiter.api.Test;

/**
 * The installer's Oracle DDL.
 */
public class OracleTableHandlerTest
{
	/**
	 * The outputs below show tables going to TT, indexes to IT and LOB segments to BT.
	 */
	private TableHandler m_handler = new OracleTableHandler("TT", "IT", "BT");
	/**
	 * The same handler, cast to its concrete type for the index and constraint methods.
	 */
	private OracleTableHandler m_oracle = (OracleTableHandler)m_handler;
	/**
	 * With the true flag NAME becomes NVARCHAR2; with false, a StringColumn becomes VARCHAR2.
	 */
	private SqlTable m_tiny = new TinyTable("T1", new Column[] { new IntColumn("ID"), new StringColumn("NAME", 40, true) });

	@Test
	public void createsTablesWithTheirStorageAndBlobSegment()
	{
		// A tiny table gets 32K initial and next extents. Every table also gets INITRANS 4,
		// tablespace TT and MAXEXTENTS 150.
		assertEquals("CREATE TABLE T1 (ID NUMBER, NAME NVARCHAR2(40)) INITRANS 4 TABLESPACE TT STORAGE (INITIAL 32K NEXT 32K MAXEXTENTS 150)",
				m_handler.getCreateStatement(m_tiny));
		SqlTable l_blobs = new LargeTable("B1", new Column[] { new BridelinBlobColumn("D1"), new BridelinBlobColumn("D2"), new BlobColumn("D3") });
		// A large table starts at 5M, grows by 100M and adds FREELISTS 4. All three columns become
		// BLOB, but only D2 gets a LOB clause, which stores it out of row in BT with 50M/500M
		// extents.
		assertEquals("CREATE TABLE B1 (D1 BLOB, D2 BLOB, D3 BLOB) INITRANS 4 TABLESPACE TT STORAGE (INITIAL 5M NEXT 100M MAXEXTENTS 150 FREELISTS 4)" +
				" LOB (D2) STORE AS (TABLESPACE BT DISABLE STORAGE IN ROW  STORAGE (INITIAL 50M NEXT 500M PCTINCREASE 0) CHUNK 8K CACHE)",
				m_handler.getCreateStatement(l_blobs));
		// A small table starts like a tiny one but grows by 512K.
		assertEquals("STORAGE (INITIAL 32K NEXT 512K MAXEXTENTS 150)", storage(new SmallTable("S", new Column[0])));
		assertEquals("STORAGE (INITIAL 512K NEXT 10M MAXEXTENTS 150)", storage(new MediumTable("M", new Column[0])));
		IllegalArgumentException l_iae = assertThrows(IllegalArgumentException.class, () -> m_handler.getCreateStatement(new SqlTable("X", new Column[0])));
		// The message names the table.
		assertEquals("OracleTableHandler:158, Unknown Table Type encountered X", l_iae.getMessage());
	}

	private String storage(SqlTable p_table)
	{
		String l_create = m_handler.getCreateStatement(p_table);
		// Cuts the statement at its first STORAGE. The table names used here don't contain that
		// word, and these kinds add no LOB clause after it.
		return l_create.substring(l_create.indexOf("STORAGE"));
	}

	@Test
	public void createsDropsAndRenamesIndexesAndPrimaryKeys()
	{
		Index l_index = new Index("T1_N1", "NAME", false);
		Index l_unique = new Index("T1_U1", "ID, NAME", true);
		Index l_key = new PrimaryKeyConstraint("T1_PK", "ID");
		SqlTable l_medium = new MediumTable("T2", new Column[0]);
		// Index extents follow the table's kind, 8K/8K on the tiny table and 128K/2M on the medium
		// one, followed by tablespace IT.
		assertEquals("CREATE INDEX T1_N1 ON T1 (NAME) STORAGE (INITIAL 8K NEXT 8K MAXEXTENTS 150) TABLESPACE IT", m_oracle.getCreateIndexStatement(l_index, m_tiny));
		assertEquals("CREATE UNIQUE INDEX T1_U1 ON T2 (ID, NAME) STORAGE (INITIAL 128K NEXT 2M MAXEXTENTS 150) TABLESPACE IT",
				m_oracle.getCreateIndexStatement(l_unique, l_medium));
		// The primary key becomes a constraint whose unique index takes the constraint's name and
		// the tiny table's index storage.
		assertEquals("ALTER TABLE T1 ADD CONSTRAINT T1_PK PRIMARY KEY  (ID) USING INDEX ( CREATE UNIQUE INDEX T1_PK ON T1 (ID) " +
				"STORAGE (INITIAL 8K NEXT 8K MAXEXTENTS 150) TABLESPACE IT)", m_oracle.getCreateIndexStatement(l_key, m_tiny));
		assertThrows(IllegalArgumentException.class, () -> m_oracle.getCreateIndexStatement(l_index, new SqlTable("X", new Column[0])));
		assertEquals("DROP INDEX T1_N1", m_oracle.getDropStatement(l_index, m_tiny));
		// Dropping the key drops its index with it, instead of using DROP INDEX on a name.
		assertEquals("ALTER TABLE T1 DROP PRIMARY KEY DROP INDEX ", m_oracle.getDropStatement(l_key, m_tiny));
		assertEquals("ALTER INDEX T1_N1 RENAME TO V51_T1_N1", m_oracle.getRenameIndexStatement(m_tiny, l_index, "V51_"));
		// An index is renamed with ALTER INDEX and a primary key with RENAME CONSTRAINT, the
		// prefix going in front of the old name.
		assertEquals("ALTER TABLE T1 RENAME CONSTRAINT T1_PK TO V51_T1_PK", m_oracle.getRenameIndexStatement(m_tiny, l_key, "V51_"));
		Index l_long = new Index("XYF_FILE_VERSIONS_CREATION_N9", "X", false);
		// "OLD_" plus the 29-character name would make 33 characters, so the result is cut to its
		// first 30 and loses "_N9".
		assertEquals("ALTER INDEX XYF_FILE_VERSIONS_CREATION_N9 RENAME TO OLD_XYF_FILE_VERSIONS_CREATION", m_oracle.getRenameIndexStatement(m_tiny, l_long, "OLD_"));
	}

	@Test
	public void createsForeignKeysAndValueConstraints()
	{
		// With a referenced column and the flag true, the column list and ON DELETE CASCADE are
		// added.
		assertEquals("ALTER TABLE T1 ADD CONSTRAINT T1_F1 FOREIGN KEY  (P_ID) REFERENCES T9 (ID) ON DELETE CASCADE",
				m_oracle.getCreateReferenceKeyConstraintStatement(new ReferenceKeyConstraint("T1_F1", "P_ID", "T9", "ID", true), m_tiny));
		// A null referenced column leaves REFERENCES with only the table name, and false omits the
		// cascade.
		assertEquals("ALTER TABLE T1 ADD CONSTRAINT T1_F2 FOREIGN KEY  (P_ID) REFERENCES T9",
				m_oracle.getCreateReferenceKeyConstraintStatement(new ReferenceKeyConstraint("T1_F2", "P_ID", "T9", null, false), m_tiny));
		// A self reference names the table it is created on, here T1.
		assertEquals("ALTER TABLE T1 ADD CONSTRAINT T1_F3 FOREIGN KEY  (PARENT_ID) REFERENCES T1 (ID)",
				m_oracle.getCreateReferenceKeyConstraintStatement(new SelfReferenceKeyConstraint("T1_F3", "PARENT_ID", "ID", false), m_tiny));
		// Each allowed value is quoted and joined by a comma with no space.
		assertEquals("ALTER TABLE T1 ADD CONSTRAINT T1_C1 CHECK (FLAG IN ('Y','N'))",
				m_oracle.getCreateValueConstraintStatement(new ValueConstraint("T1_C1", new StringColumn("FLAG", 1, false), new String[] { "Y", "N" }), m_tiny));
	}

	@Test
	public void mapsEachColumnTypeToOracle()
	{
		// Given lengths are not always kept: path and long strings become NVARCHAR2(2000) and
		// medium strings VARCHAR2(2000) whatever length is passed. RAW keeps a length of 2000, but
		// 2001 turns into LONG RAW.
		Object[][] l_types = { { new StringColumn("C", 10, false), "VARCHAR2(10)" }, { new PathColumn("C", 10, true), "NVARCHAR2(2000)" },
			{ new MediumStringColumn("C", 10, false), "VARCHAR2(2000)" }, { new LongStringColumn("C", 10, true), "NVARCHAR2(2000)" },
			{ new BigIntColumn("C"), "NUMBER" }, { new TimestampColumn("C"), "DATE" }, { new RawColumn("C", 2000), "RAW(2000)" },
			{ new RawColumn("C", 2001), "LONG RAW" }, { new DataColumn("C"), "RAW(2000)" }, { new DecimalColumn("C"), "NUMBER" },
			{ new ClobColumn("C"), "NCLOB" }, { new IdentityColumn("C"), "NUMBER" }, { new BooleanColumn("C"), "NUMBER(1,0)" } };
		for (Object[] l_type : l_types)
		{
			assertEquals(l_type[1], m_handler.getColumnTypeString((Column)l_type[0]));
		}
		IllegalArgumentException l_iae = assertThrows(IllegalArgumentException.class, () -> m_handler.getColumnTypeString(new Column("ODD")));
		// The message names the column.
		assertEquals("OracleTableHandler:139, Unknown Column Type encountered ODD", l_iae.getMessage());
	}
}

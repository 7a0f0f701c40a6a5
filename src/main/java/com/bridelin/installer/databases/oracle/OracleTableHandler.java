/*
 * Builds Oracle DDL text for the installer and returns it as strings without running anything:
 * CREATE TABLE, index create, drop and rename, foreign-key and CHECK constraints, and column type
 * names. Each table's size class (Tiny, Small, Medium, Large) selects fixed STORAGE clauses for
 * the table and its indexes. The three tablespace names given to the constructor are placed in
 * every CREATE TABLE, index and LOB clause this class writes.
 */
package com.bridelin.installer.databases.oracle;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.BigIntColumn;
import com.bridelin.common.dbAbstract.BlobColumn;
import com.bridelin.common.dbAbstract.BooleanColumn;
import com.bridelin.common.dbAbstract.ClobColumn;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.DataColumn;
import com.bridelin.common.dbAbstract.DecimalColumn;
import com.bridelin.common.dbAbstract.IdentityColumn;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.IntColumn;
import com.bridelin.common.dbAbstract.LargeTable;
import com.bridelin.common.dbAbstract.LongStringColumn;
import com.bridelin.common.dbAbstract.MediumStringColumn;
import com.bridelin.common.dbAbstract.MediumTable;
import com.bridelin.common.dbAbstract.PathColumn;
import com.bridelin.common.dbAbstract.PrimaryKeyConstraint;
import com.bridelin.common.dbAbstract.RawColumn;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SelfReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SmallTable;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.common.dbAbstract.StringColumn;
import com.bridelin.common.dbAbstract.TimestampColumn;
import com.bridelin.common.dbAbstract.TinyTable;
import com.bridelin.common.dbAbstract.ValueConstraint;
import com.bridelin.common.dbAbstract.BridelinBlobColumn;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.util.InstallerUtil;

/**
* <p>Description: This class handles the creation/management of Oracle Tables.
*/

public class OracleTableHandler extends TableHandler {

static{
	ClassVersionCache.addClass("$Header: /usr/cvs/wfs60/src/com/bridelin/installer/databases/oracle/OracleTableHandler.java,v 51.2 2006/09/22 23:08:07 asmith Exp $");
}

/**
 * Set once by the constructor and only read afterwards; each is appended verbatim, so a null name
 * would appear as the text null in the generated SQL.
 */
private String m_tableTablespace;
private String m_indexTablespace;
private String m_blobTablespace;

public OracleTableHandler(String p_tableTablespace, String p_indexTablespace, String p_blobTablespace) {
	m_tableTablespace = p_tableTablespace;
	m_indexTablespace = p_indexTablespace;
	m_blobTablespace = p_blobTablespace;
}

/**
* This returns the CREATE INDEX statement in Oracle.
*
* @param p_index - an Index
* @param p_table - a SqlTable that this index is associated with
*/
public String getCreateIndexStatement(Index p_index, SqlTable p_table) {
	StringBuffer l_statement = new StringBuffer();
	
	// A primary key is written as an ALTER TABLE that wraps the CREATE INDEX inside USING INDEX (
	// ... ), so one statement creates both the constraint and its index. Example: key PK_T on
	// table T with columns A,B gives ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY (A,B) USING
	// INDEX ( CREATE UNIQUE INDEX PK_T ON T (A,B) STORAGE (...) TABLESPACE idx), where UNIQUE
	// appears only if isUnique() is true.
	if (p_index instanceof PrimaryKeyConstraint) {
		l_statement.append("ALTER TABLE ");
		l_statement.append(p_table.getName());
		l_statement.append(" ADD CONSTRAINT ");
		l_statement.append(p_index.getName());
		l_statement.append(" PRIMARY KEY ");
		l_statement.append(" (");
		l_statement.append(p_index.getColumnList());
		l_statement.append(") USING INDEX ( ");
	}

	l_statement.append("CREATE");
	
	if (p_index.isUnique()) {
		l_statement.append(" UNIQUE");
	}

	l_statement.append(" INDEX ");
	l_statement.append(p_index.getName());
	l_statement.append(" ON ");
	
	l_statement.append(p_table.getName());
	l_statement.append(" (");
	l_statement.append(p_index.getColumnList());
	l_statement.append(") ");
	// Index storage depends on the table's size class, not on the index itself; a table outside
	// the four classes makes this throw IllegalArgumentException.
	l_statement.append(getIndexStorageSizes(p_table));
	
	l_statement.append(" TABLESPACE ");
	l_statement.append(m_indexTablespace);
	
	// Closes the parenthesis opened after USING INDEX; both checks must test the same condition or
	// the statement is left unbalanced.
	if (p_index instanceof PrimaryKeyConstraint) {
		l_statement.append(")");
	}
	
	return l_statement.toString();
}

/**
* This returns the DROP INDEX statement.
*
* @param p_index - an Index
* @param p_table - a SqlTable that this index is associated with
*/
public String getDropStatement(Index p_index, SqlTable p_table) {
	StringBuffer l_statement = new StringBuffer();
	// A primary key is dropped through its table, and the index name is not appended here; any
	// other index is dropped by its own name.
	if (p_index instanceof PrimaryKeyConstraint) {
		l_statement.append("ALTER TABLE ");
		l_statement.append(p_table.getName());
		l_statement.append(" DROP PRIMARY KEY DROP INDEX ");
	}
	else {
		l_statement.append("DROP INDEX ");
		l_statement.append(p_index.getName());
	}
	return l_statement.toString();
}


/*
	Some cases:
		if referenced column is the primary key of the reference table, do not add reference column - it is assummed to be the primary key
		if constraint is a self reference key, use the table name as the reference table
*/
public String getCreateReferenceKeyConstraintStatement(ReferenceKeyConstraint p_constraint, SqlTable p_table) {
	StringBuffer l_statement = new StringBuffer();
	l_statement.append("ALTER TABLE ");
	l_statement.append(p_table.getName());
	l_statement.append(" ADD CONSTRAINT ");
	l_statement.append(p_constraint.getName());
	l_statement.append(" FOREIGN KEY ");
	l_statement.append(" (");
	l_statement.append(p_constraint.getConstrainedColumn());
	l_statement.append(") REFERENCES ");
	
	// A self-reference points back at the table being altered, so getReferencedTable is not
	// consulted for it.
	if (p_constraint instanceof SelfReferenceKeyConstraint)
		l_statement.append(p_table.getName());
	else
		l_statement.append(p_constraint.getReferencedTable());
	
	if (p_constraint.getReferencedColumn()!=null) {
		l_statement.append(" (");
		l_statement.append(p_constraint.getReferencedColumn());
		l_statement.append(")");
	}

	// With cascade, deleting a referenced row also deletes the rows that point to it.
	if (p_constraint.isOnDeleteCascade()) {
		l_statement.append(" ON DELETE CASCADE");
	}

	return l_statement.toString();
}

public String getCreateValueConstraintStatement(ValueConstraint p_constraint, SqlTable p_table) {
	StringBuffer l_statement = new StringBuffer();

	l_statement.append("ALTER TABLE ");
	l_statement.append(p_table.getName());
	
	l_statement.append(" ADD CONSTRAINT ");
	l_statement.append(p_constraint.getName());

	l_statement.append(" CHECK (");
	l_statement.append(p_constraint.getColumn().getName());
	l_statement.append(" IN (");
	// Each value is wrapped in single quotes and separated by commas; for column FLAG with values
	// Y and N the result ends in CHECK (FLAG IN ('Y','N')).
	for (int i=0; i<p_constraint.getConstraintValues().length; i++) {
		if (i!=0)
			l_statement.append(",");
			
		l_statement.append("'");
		l_statement.append(p_constraint.getConstraintValues()[i]);
		l_statement.append("'");
	}
	l_statement.append("))");

	return l_statement.toString();
}

public String getRenameIndexStatement(SqlTable p_table, Index p_index, String p_versionPrefix) {
	StringBuffer l_statement = new StringBuffer();
	// A primary key's name belongs to a constraint, so it is renamed with ALTER TABLE ... RENAME
	// CONSTRAINT; other indexes use ALTER INDEX.
	if (p_index instanceof PrimaryKeyConstraint) {
		l_statement.append("ALTER TABLE ");
		l_statement.append(p_table.getName());
		l_statement.append(" RENAME CONSTRAINT ");
		l_statement.append(p_index.getName());
		l_statement.append(" TO ");
	}
	else {
		l_statement.append("ALTER INDEX ");
		l_statement.append(p_index.getName());
		l_statement.append(" RENAME TO ");
	}
	// The new name is derived from the current name and the version prefix by InstallerUtil, so
	// the same inputs always produce the same target name.
	l_statement.append(InstallerUtil.truncateIndexName(p_index.getName(), p_versionPrefix));
	return l_statement.toString();
}

/**
 * The first matching instanceof branch wins, so the order of checks decides the type for any
 * column that matches more than one branch.
 */
public String getColumnTypeString(Column p_column) {
	if (p_column instanceof StringColumn) {

		StringColumn l_stringColumn = (StringColumn)p_column;
		int l_size = l_stringColumn.getSize();
		// Path, medium and long string columns ignore their own size and are always 2000 wide; a
		// LongStringColumn of size 4000 still becomes VARCHAR2(2000).
		if (l_stringColumn instanceof PathColumn ||
			l_stringColumn instanceof MediumStringColumn || 
			l_stringColumn instanceof LongStringColumn) {
			l_size = 2000;
		}
		// UTF-8 columns use the national character type NVARCHAR2 with the same width.
		if (l_stringColumn.isUTF8())
			return "NVARCHAR2("+l_size+")";

		return "VARCHAR2("+l_size+")";
	}
	else if (p_column instanceof IntColumn || 
	         p_column instanceof BigIntColumn)  {
		return "NUMBER";
	}
	else if (p_column instanceof TimestampColumn) {
		return "DATE";
	}
	else if (p_column instanceof RawColumn) {
		// Up to 2000 bytes stays RAW(n); size 2000 gives RAW(2000), while 2001 switches to the
		// unsized LONG RAW.
		if (((RawColumn)p_column).getSize()>2000)
			return "LONG RAW";
		return "RAW("+((RawColumn)p_column).getSize()+")";
	}
	else if (p_column instanceof DataColumn) {
		// DataColumn has a fixed width of 2000 whatever its settings.
		return "RAW("+2000+")";
	}
	else if (p_column instanceof BridelinBlobColumn || p_column instanceof BlobColumn) {
		return "BLOB";
	}
	else if(p_column instanceof DecimalColumn){
		return "NUMBER";
	}
	else if (p_column instanceof ClobColumn){
		return "NCLOB";
	}
	else if (p_column instanceof IdentityColumn){
		return "NUMBER";
	}
	else if (p_column instanceof BooleanColumn){
		return "NUMBER(1,0)";
	}
	else {
		// Any column type not listed above is rejected rather than given a default type.
		throw new IllegalArgumentException("OracleTableHandler:139, Unknown Column Type encountered "+p_column.getName());
	}
}

protected String getCreateStatement(SqlTable p_table, String p_columnList) {

	StringBuffer l_statement = new StringBuffer();
	
	l_statement.append("CREATE TABLE ");
	l_statement.append(p_table.getName());
	l_statement.append(" ");
	// The column list is appended as given, so the caller must supply the complete column
	// definitions, parentheses included.
	l_statement.append(p_columnList);
	// INITRANS 4 reserves four transaction slots per block; the table's storage clause follows the
	// tablespace.
	l_statement.append(" INITRANS 4 TABLESPACE ");
	l_statement.append(m_tableTablespace);
	l_statement.append(" ");
	l_statement.append(getTableStorageSizes(p_table));

	// Only one LOB clause is written; if the table has several BridelinBlobColumns, only the last
	// one gets its own tablespace and storage settings.
	Column l_blob = getBridelinBlobColumn(p_table);
	if (l_blob != null) {
		l_statement.append(" LOB (");
		l_statement.append(l_blob.getName());
		l_statement.append(") STORE AS (TABLESPACE ");
		l_statement.append(m_blobTablespace);
		l_statement.append(" DISABLE STORAGE IN ROW ");
		// LOB data is kept out of the row in its own tablespace, with fixed extents of 50M then
		// 500M and an 8K chunk, whatever the table's size class.
		l_statement.append(" STORAGE (INITIAL 50M NEXT 500M PCTINCREASE 0) CHUNK 8K CACHE)");
	}

	return l_statement.toString();
}

/**
 * Get the BridelinBlobColumn of a table. If there are several, the last
 * one is returned.
 *
 * @param p_table the table to search
 * @return the BridelinBlobColumn, or null if the table has none
 */
private static Column getBridelinBlobColumn(SqlTable p_table)
{
	// Stays null when the table has no BridelinBlobColumn, which makes the caller omit the LOB
	// clause.
	Column l_return = null;
	Column[] l_columns = p_table.getColumns();
	for (int i = 0; i < l_columns.length; i++)
	 	if (l_columns[i] instanceof BridelinBlobColumn)
		{
			l_return = l_columns[i];
		}
	return l_return;
}

/**
 * Extent sizes grow with the size class, and each class caps a table at 150 extents.
 */
private static String getTableStorageSizes(SqlTable p_table) {
	if (p_table instanceof TinyTable) {
		return "STORAGE (INITIAL 32K NEXT 32K MAXEXTENTS 150)";
	}
	else if (p_table instanceof SmallTable) {
		return "STORAGE (INITIAL 32K NEXT 512K MAXEXTENTS 150)";
	}
	else if (p_table instanceof MediumTable) {
		return "STORAGE (INITIAL 512K NEXT 10M MAXEXTENTS 150)";
	}
	else if (p_table instanceof LargeTable) {
		// Only large tables also get four free lists.
		return "STORAGE (INITIAL 5M NEXT 100M MAXEXTENTS 150 FREELISTS 4)";
	}
	else {
		throw new IllegalArgumentException("OracleTableHandler:158, Unknown Table Type encountered "+p_table.getName());
	}
}

/**
 * For every size class, the index extents are smaller than the table extents of that class, and
 * the same 150-extent cap applies.
 */
private static String getIndexStorageSizes(SqlTable p_table) {
	if (p_table instanceof TinyTable) {
		return "STORAGE (INITIAL 8K NEXT 8K MAXEXTENTS 150)";
	}
	else if (p_table instanceof SmallTable) {
		return "STORAGE (INITIAL 8K NEXT 128K MAXEXTENTS 150)";
	}
	else if (p_table instanceof MediumTable) {
		return "STORAGE (INITIAL 128K NEXT 2M MAXEXTENTS 150)";
	}
	else if (p_table instanceof LargeTable) {
		return "STORAGE (INITIAL 1M NEXT 25M MAXEXTENTS 150)";
	}
	else {
		throw new IllegalArgumentException("OracleTableHandler:170, Unknown Table Type encountered "+p_table.getName());
	}
}

}

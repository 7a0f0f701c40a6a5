/*
 * Runs one write-and-read round trip of a binary object over an Oracle connection built from a
 * classpath properties file. It creates the row, writes the joined arguments into its blob at
 * position 0 and commits, then fetches the blob again and prints its size and UTF-8 text.
 */
package example;

import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.oracle.OracleJDBCConnection;
import com.bridelin.fileSystem.sql.oracle.BinaryObjectSql;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Plays the server on the Oracle stand-in: stores the text given as its argument as a blob, commits,
 * and prints the size and the content read back.
 */
public class BlobExample
{
	public static void main(String[] p_args) throws Exception
	{
		Properties l_settings = new Properties();
		// A missing resource gives a null stream, and load then throws NullPointerException.
		l_settings.load(BlobExample.class.getResourceAsStream("/oracle-stand-in.properties"));
		OracleJDBCConnection l_dbcon = new OracleJDBCConnection("example", Integer.valueOf(1), l_settings.getProperty("url"),
				l_settings.getProperty("user"), l_settings.getProperty("password"));

		BinaryObjectSql l_sql = (BinaryObjectSql)l_dbcon.sqlClassLookup("com.bridelin.fileSystem.BinaryObject");
		// Current time in whole seconds, cut to int, so 7,900 ms gives ID 7.
		int l_blobID = (int)(System.currentTimeMillis() / 1000);
		// Arguments joined by single spaces; with no arguments the blob gets zero bytes.
		byte[] l_text = String.join(" ", p_args).getBytes("UTF-8");

		l_sql.createBinaryObject(l_dbcon, l_blobID, new Timestamp(System.currentTimeMillis()), 1, "example-" + l_blobID, 1, null);
		DBBinaryObjectStorage l_blob = l_sql.getBlob(l_dbcon, l_blobID);
		l_blob.openBinaryObjectForWrite(l_blobID);
		l_blob.putBytes(0, l_text);
		l_dbcon.commit();

		l_blob = l_sql.getBlob(l_dbcon, l_blobID);
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		l_blob.getBytes(0, l_out, l_blob.getSize());
		l_dbcon.commit();
		System.out.println("size: " + l_blob.getSize());
		System.out.println("content: " + l_out.toString("UTF-8"));
	}
}

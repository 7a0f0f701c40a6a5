/*
 * A directory entry, known by its FILE_ID, that also serves as a storage server
 * FileSystemDirectory.
 */
package com.bridelin.fileSystem;

import com.bridelin.storageServer.api.FileSystemDirectory;

public class Directory extends DirectoryEntry implements FileSystemDirectory
{
	public Directory(int p_ID)
	{
		super(p_ID);
	}
}

package com.bridelin.storageServer.api;

/**
 * A directory of the file system, as the storage server sees it.
 */
public interface FileSystemDirectory
{
}

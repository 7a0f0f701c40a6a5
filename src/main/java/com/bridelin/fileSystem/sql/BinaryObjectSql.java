package com.bridelin.fileSystem.sql;

/**
 * The generic SQL of BinaryObject; each database subclass adds its own.
 */
public class BinaryObjectSql
{
}

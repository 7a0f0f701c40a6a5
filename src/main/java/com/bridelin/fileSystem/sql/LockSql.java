package com.bridelin.fileSystem.sql;

/**
 * The generic SQL of Lock; each database subclass adds its own.
 */
public class LockSql
{
}

package com.bridelin.fileSystem.sql;

/**
 * The generic SQL of DirectorySizeManagerThread; each database subclass adds its own.
 */
public class DirectorySizeManagerThreadSql
{
}

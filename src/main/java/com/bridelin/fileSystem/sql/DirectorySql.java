package com.bridelin.fileSystem.sql;

/**
 * The generic SQL of Directory; each database subclass adds its own.
 */
public class DirectorySql
{
}

package com.bridelin.fileSystem.sql;

/**
 * The generic SQL of BandwidthUsedListener; each database subclass adds its own.
 */
public class BandwidthUsedListenerSql
{
}

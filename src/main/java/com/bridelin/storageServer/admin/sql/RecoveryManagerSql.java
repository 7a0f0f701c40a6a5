package com.bridelin.storageServer.admin.sql;

/**
 * The generic SQL of RecoveryManager; each database subclass adds its own.
 */
public class RecoveryManagerSql
{
}

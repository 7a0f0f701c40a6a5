package com.bridelin.security.api.sql;

/**
 * The generic SQL of SessionManagerBase; each database subclass adds its own.
 */
public class SessionManagerBaseSql
{
}

package com.bridelin.security.sql;

/**
 * The generic SQL of ContextImpl; each database subclass adds its own.
 */
public class ContextImplSql
{
}

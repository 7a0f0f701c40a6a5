package com.bridelin.security.sql;

/**
 * The generic SQL of PrincipalUtil; each database subclass adds its own.
 */
public class PrincipalUtilSql
{
}

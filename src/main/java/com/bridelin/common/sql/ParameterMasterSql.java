package com.bridelin.common.sql;

/**
 * The generic SQL of ParameterMaster; each database subclass adds its own.
 */
public class ParameterMasterSql
{
}

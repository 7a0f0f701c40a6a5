package com.bridelin.security.api.sql;

/**
 * The generic SQL of UserBase; each database subclass adds its own.
 */
public class UserBaseSql
{
}

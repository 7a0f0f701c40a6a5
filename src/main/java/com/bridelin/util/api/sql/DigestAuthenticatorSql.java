package com.bridelin.util.api.sql;

/**
 * The generic SQL of DigestAuthenticator; each database subclass adds its own.
 */
public class DigestAuthenticatorSql
{
}

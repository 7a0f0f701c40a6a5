package com.bridelin.storageServer.permissions.sql;

/**
 * The generic SQL of AccessControlTemplateImpl; each database subclass adds its own.
 */
public class AccessControlTemplateSql
{
}

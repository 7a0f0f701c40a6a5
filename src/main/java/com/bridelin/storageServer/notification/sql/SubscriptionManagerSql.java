package com.bridelin.storageServer.notification.sql;

/**
 * The generic SQL of SubscriptionManager; each database subclass adds its own.
 */
public class SubscriptionManagerSql
{
}

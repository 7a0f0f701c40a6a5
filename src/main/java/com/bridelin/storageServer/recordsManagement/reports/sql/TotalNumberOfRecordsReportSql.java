package com.bridelin.storageServer.recordsManagement.reports.sql;

/**
 * The generic SQL of TotalNumberOfRecordsReportImpl; each database subclass adds its own.
 */
public class TotalNumberOfRecordsReportSql
{
}

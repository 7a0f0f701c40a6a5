package com.bridelin.common;

/**
 * Settings shared by the whole process.
 */
public class ParameterMaster
{
	/**
	 * True once the process runs as a server instance; false in tools and the installer.
	 */
	public static boolean SERVER_INSTANCE = false;
}

package com.bridelin.util;

/**
 * The server log: each line carries its message number and the "Class:NN" tag of the place it came from.
 */
public class XSSLog
{
	public static void log(int p_messageID, String p_tag, String p_message)
	{
		// Written to System.err as "12 Class:NN: text"; tests capture that stream to check log
		// lines.
		System.err.println(p_messageID + " " + p_tag + ": " + p_message);
	}

	public static void logException(int p_messageID, String p_tag, String p_message, Throwable p_exception)
	{
		log(p_messageID, p_tag, p_message);
		p_exception.printStackTrace();
	}
}

package com.bridelin.webdav.api;

/**
 * The client's request cannot be carried out as asked (HTTP 400).
 */
public class BadRequestException extends Exception
{
	public BadRequestException(String p_message)
	{
		// Only the message is kept; no cause is chained.
		super(p_message);
	}
}

package com.bridelin.common;

/**
 * An internal failure, tagged "Class:NN" with the place it was raised, with its cause when there is one.
 */
public class InternalException extends Exception
{
	/**
	 * Tag alone, for failures that have no underlying cause.
	 */
	public InternalException(String p_tag)
	{
		super(p_tag);
	}

	public InternalException(String p_tag, Throwable p_cause)
	{
		super(p_tag, p_cause);
	}
}

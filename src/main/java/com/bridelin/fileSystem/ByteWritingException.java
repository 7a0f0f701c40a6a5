package com.bridelin.fileSystem;

/**
 * Writing a binary object's bytes to a stream failed after some bytes were written.
 */
public class ByteWritingException extends Exception
{
	private long m_bytesWritten;

	/**
	 * p_bytesWritten counts the bytes already written before p_cause ended the write.
	 */
	public ByteWritingException(long p_bytesWritten, Throwable p_cause)
	{
		super(p_cause);
		m_bytesWritten = p_bytesWritten;
	}

	public long getBytesWritten()
	{
		return m_bytesWritten;
	}
}

package com.bridelin.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

public class WebdavUtil
{
	/**
	 * Converts an ISO 8601 date and time with its zone, e.g. "2006-12-01T01:01:32Z" or
	 * "2006-12-01T02:01:32.5+01:00", to a Timestamp.
	 *
	 * @throws ParseException when the text is not such a date
	 */
	public static Timestamp convertISO8601ToTimeStamp(String p_value) throws ParseException
	{
		try
		{
			// Text without a zone offset, such as "2006-12-01T01:01:32", fails to parse.
			return Timestamp.from(OffsetDateTime.parse(p_value).toInstant());
		}
		catch (DateTimeParseException l_dtpe)
		{
			// The parse's error index becomes the ParseException's error offset.
			throw new ParseException("WebdavUtil:20 " + l_dtpe.getMessage(), l_dtpe.getErrorIndex());
		}
	}
}

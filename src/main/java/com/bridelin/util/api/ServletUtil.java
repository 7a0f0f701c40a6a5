package com.bridelin.util.api;

import java.util.Date;

public class ServletUtil
{
	/**
	 * @return the current time; a Date is an instant, the same in every time zone
	 */
	public static Date getGMT()
	{
		// Any GMT rendering rests with whoever formats this Date.
		return new Date();
	}
}

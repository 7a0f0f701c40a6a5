package com.bridelin.installer.util;

public class InstallerUtil
{
	/**
	 * Oracle's limit on the length of a name.
	 */
	private static final int MAX_NAME_LENGTH = 30;

	/**
	 * Puts the version prefix before an index name, cut to the longest name the database takes.
	 */
	public static String truncateIndexName(String p_name, String p_versionPrefix)
	{
		// The prefix goes first so it survives the cut; only the end of the name is dropped.
		String l_name = p_versionPrefix + p_name;
		if (l_name.length() > MAX_NAME_LENGTH)
		{
			l_name = l_name.substring(0, MAX_NAME_LENGTH);
		}
		return l_name;
	}
}

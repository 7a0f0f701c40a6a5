package com.bridelin.common.dbConnect;

/**
 * Escapes values bound against LIKE patterns that use the backslash as their escape character.
 */
public class JDBCUtil
{
  /**
   * Escapes a literal so that LIKE matches it exactly: a backslash goes before each \, % and _.
   */
  public static String escapeStandardLikeString(String p_value)
  {
    // The 8 extra chars leave room for a few escapes before the buffer grows; a null p_value
    // throws NullPointerException.
    StringBuffer l_escaped = new StringBuffer(p_value.length() + 8);
    for (int i = 0; i < p_value.length(); i++)
    {
      char l_char = p_value.charAt(i);
      if (l_char == '\\' || l_char == '%' || l_char == '_')
      {
        l_escaped.append('\\');
      }
      l_escaped.append(l_char);
    }
    return l_escaped.toString();
  }

  /**
   * Turns a DAV:like pattern into a LIKE pattern: its % and _ wildcards and its \%, \_ and \\
   * escapes are kept, and any other backslash is doubled so that it matches itself.
   */
  public static String escapeDavLikeString(String p_value)
  {
    StringBuffer l_escaped = new StringBuffer(p_value.length() + 8);
    for (int i = 0; i < p_value.length(); i++)
    {
      char l_char = p_value.charAt(i);
      l_escaped.append(l_char);
      if (l_char == '\\')
      {
        // Past the end l_next is 0, which matches none of the three, so a trailing backslash is
        // doubled: "ab\" becomes "ab\\".
        char l_next = (i + 1 < p_value.length()) ? p_value.charAt(i + 1) : 0;
        if (l_next == '%' || l_next == '_' || l_next == '\\')
        {
          l_escaped.append(l_next);
          // Skips the char just copied, so in "\\%" the pair stays a literal backslash and the %
          // after it stays a wildcard.
          i++;
        }
        else
        {
          l_escaped.append('\\');
        }
      }
    }
    return l_escaped.toString();
  }
}

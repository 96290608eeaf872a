// Stand-in for the commercial AWT component library's converter utilities, which cannot be had:
// only the comma separated list conversion the program uses.
package jclass.util;

import java.util.StringTokenizer;

public class JCUtilConverter
{
	/**
	 * Splits a comma separated list into its items, in order.
	 */
	public static String[] toStringList(String commaSeparated)
	{
		StringTokenizer tokens = new StringTokenizer(commaSeparated, ",");
		String[] list = new String[tokens.countTokens()];
		for (int i = 0; i < list.length; i++)
			list[i] = tokens.nextToken();
		return list;
	}
}

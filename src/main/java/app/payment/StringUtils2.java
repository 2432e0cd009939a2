/*
 * Reports whether a string is null or has length zero.
 */
package app.payment;

public class StringUtils2
{
	public static boolean isEmpty(String str)
	{
		return ((null == str) || (0 == str.length()));
	}
}

/*
 * Lazily created singleton that formats the current local time as digits in year, month, day,
 * hour, minute, second order with no separators. Every field except the year is zero-padded to two
 * digits.
 */
package app.payment;

import java.util.Calendar;

public class TimestampFormatter {

	public static TimestampFormatter instance;

	public static TimestampFormatter getInstance()
	{
		if (instance == null)
		{
			instance = new TimestampFormatter();
		}
		return instance;
	}

	public String formatNow()
	{
		Calendar now = Calendar.getInstance();
		String year = String.valueOf(now.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so index 2 becomes "3", which the padding turns into "03".
		String month = String.valueOf(now.get(Calendar.MONTH) + 1);
		if (month.length() < 2)
		{
			month = "0" + month;
		}
		String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		if (day.length() < 2)
		{
			day = "0" + day;
		}
		// HOUR_OF_DAY gives a 24-hour value, so 9 pm comes out as "21".
		String hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
		if (hour.length() < 2)
		{
			hour = "0" + hour;
		}
		String minute = String.valueOf(now.get(Calendar.MINUTE));
		if (minute.length() < 2)
		{
			minute = "0" + minute;
		}
		String second = String.valueOf(now.get(Calendar.SECOND));
		if (second.length() < 2)
		{
			second = "0" + second;
		}
		// The year is not padded, so the result has fourteen characters only when the year has
		// four digits.
		return year + month + day + hour + minute + second;
	}

}

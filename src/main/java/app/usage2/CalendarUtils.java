/*
 * Holds two static helpers: one combines four ints into a hash, and one makes a Calendar for the
 * current time with two fields changed.
 */
package app.usage2;


import java.util.Calendar;

public abstract class CalendarUtils {
	public static int combineHash(int first, int second, int third, int fourth) {
		// Only the first value is multiplied by 31; for example, (1, 2, 3, 4) gives 31 + 2 + 3 + 4
		// = 40.
		return Integer.hashCode(first) * 31 + second + third + fourth;
	}

	// sets two calendar fields on the current time
	public static Calendar createCalendar(int field, int value, int otherField, int otherValue) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(field, value);
		calendar.set(otherField, otherValue);
		return calendar;
	}
}

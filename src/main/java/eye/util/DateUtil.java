package eye.util;

import com.mdimension.jchronic.Chronic;
import com.mdimension.jchronic.utils.Span;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and day arithmetic. A "pure" date is midnight (local time) at the start of its
 * day; dates of tables and ranges are kept pure so that they compare equal day by day.
 * The user facing formats follow the default locale; reset() rebuilds them after it changes.
 * Like all DateFormats, the formats here are not thread safe.
 */
public class DateUtil {
	/**
	 * Milliseconds in a 24 hour day. A day with a daylight saving change is an hour shorter or
	 * longer, which is why getDays rounds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** what users read: "Jan 4, 1995" in the US */
	public static DateFormat displayFormat;
	/** user dates with their time */
	public static DateFormat displayTimeFormat;
	/** short user dates, for editing */
	public static DateFormat editFormat;
	/** when a task started */
	public static DateFormat taskFormat;
	/** "Jan 4" */
	public static DateFormat monthAndDayFormat;
	/** "Jan 1995" */
	public static DateFormat monthFormat;
	/** what the server sends and takes: "1995-01-04" */
	public static DateFormat serverFormat;
	/** the time stamp at the head of each log record */
	public static DateFormat splunkLoggingFormat;
	/** when a batch job started, written as one word */
	public static DateFormat BATCH_FORMAT;

	static {
		// The formats must exist before any static method uses them.
		reset();
	}

	/**
	 * Adds days, keeping the time of day (a pure date stays pure across daylight saving changes).
	 */
	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	/**
	 * Days from today.
	 */
	public static Date addDays(int days) {
		return addDays(getPureDate(), days);
	}

	/**
	 * Adds calendar months. A date past the end of the new month becomes its last day (Jan 31 plus
	 * one month is Feb 28, or 29), and the last day of a month stays the last day of a month, so
	 * month ends step back and forth as month ends.
	 */
	public static Date addMonths(Date date, int months) {
		Calendar cal = toCal(date);
		// Checked before the add, because afterwards the day is already clamped. Feb 28 plus a
		// month must become Mar 31, not stay the 28th.
		boolean monthEnd = cal.get(Calendar.DATE) == cal.getActualMaximum(Calendar.DATE);
		cal.add(Calendar.MONTH, months);
		if (monthEnd) {
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		}
		return cal.getTime();
	}

	/**
	 * Months from today.
	 */
	public static Date addMonths(int months) {
		return addMonths(getPureDate(), months);
	}

	public static Date addWeeks(Date date, int weeks) {
		return add(date, Calendar.DATE, 7 * weeks);
	}

	/**
	 * Twelve months a year, with the month end rule of addMonths (Feb 29 less a year is Feb 28).
	 */
	public static Date addYears(Date date, int years) {
		return addMonths(date, 12 * years);
	}

	/**
	 * For "assert DateUtil.assertIsAboutYear(start, end)": true when end is a year after start,
	 * give or take a couple of days.
	 */
	public static boolean assertIsAboutYear(Date start, Date end) {
		int days = getDays(start, end);
		// A year is 365 or 366 days; this allows about two days either side.
		return days >= 363 && days <= 368;
	}

	/**
	 * A value (a date, or milliseconds) on or before the target; false for null.
	 */
	public static boolean beforeOrEquals(Object value, Date target) {
		Date date = toDate(value);
		// With !after, equal dates pass.
		return date != null && !date.after(target);
	}

	public static String format(Date date) {
		return date == null ? "" : displayFormat.format(date);
	}

	public static String format(Date from, Date to) {
		return format(from) + " to " + format(to);
	}

	/**
	 * A date, or milliseconds, as the user reads it.
	 */
	public static String format(Object value) {
		return format(toDate(value));
	}

	public static String format(long time) {
		return format(new Date(time));
	}

	public static String format(long from, long to) {
		return format(new Date(from), new Date(to));
	}

	/**
	 * A range in the server's format: "1995-01-04 to 1996-01-04".
	 */
	public static String formatServer(Date from, Date to) {
		return serverFormat.format(from) + " to " + serverFormat.format(to);
	}

	/**
	 * The calendar years a span covers after its first day: Dec 31, 2019 to Dec 31, 2020 is
	 * "2020", Jun 30, 2019 to Jun 30, 2020 is "2019-2020".
	 */
	public static String formatYearRange(Date from, Date to) {
		// Counts from the day after, so a span that starts on Dec 31, 2019 begins in 2020.
		int first = getYear(addDays(from, 1));
		int last = getYear(to);
		// first exceeds last when the span is under a day. Dec 31, 2020 to Dec 31, 2020 gives
		// first 2021 and last 2020, which prints "2020".
		return first >= last ? String.valueOf(last) : first + "-" + last;
	}

	/**
	 * Whole days from one date to the other, negative when to is earlier. Rounded, so an hour of
	 * daylight saving does not lose a day.
	 */
	public static int getDays(Date from, Date to) {
		// Divides as a double, then rounds. A 23 hour spring-forward day is 0.958 days, which
		// truncation would make 0.
		return (int) Math.round((to.getTime() - from.getTime()) / (double) DAY);
	}

	public static Date getPure(Date date) {
		Calendar cal = toCal(date);
		makePure(cal);
		return cal.getTime();
	}

	/**
	 * A new calendar at the start of today.
	 */
	public static Calendar getPureCal() {
		Calendar cal = Calendar.getInstance();
		makePure(cal);
		return cal;
	}

	/**
	 * The start of today.
	 */
	public static Date getPureDate() {
		return getPureCal().getTime();
	}

	/**
	 * Milliseconds from one date to the other.
	 */
	public static long getRangeDiff(Date from, Date to) {
		return to.getTime() - from.getTime();
	}

	public static int getYear(Date date) {
		return toCal(date).get(Calendar.YEAR);
	}

	/**
	 * The start of yesterday.
	 */
	public static Date getYesterday() {
		return addDays(getPureDate(), -1);
	}

	/**
	 * More than the given number of days before now.
	 */
	public static boolean isDaysOlder(Date date, int days) {
		// DAY is a long, so days * DAY is long arithmetic and large day counts do not overflow
		// int.
		return date.getTime() < System.currentTimeMillis() - days * DAY;
	}

	/**
	 * Whether date lies from begin to end, both included; a null begin or end leaves that side
	 * open.
	 */
	public static boolean isInOrder(Date begin, Date date, Date end) {
		// date must not be null unless both bounds are null.
		return (begin == null || !date.before(begin)) && (end == null || !date.after(end));
	}

	public static boolean isPure(Date date) {
		return date.getTime() == getPure(date).getTime();
	}

	public static boolean isSameDay(Date a, Date b) {
		return getPure(a).equals(getPure(b));
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	public static boolean isWeekend(Date date) {
		int day = toCal(date).get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * Sets the date itself to the start of its day.
	 */
	public static void makePure(Date date) {
		date.setTime(getPure(date).getTime());
	}

	/**
	 * Years from one date to the other, as a fraction (half a year is about 0.5).
	 */
	public static double numYears(Date from, Date to) {
		// 365.25 averages in the leap years. The result is not rounded.
		return (to.getTime() - from.getTime()) / (365.25 * DAY);
	}

	/**
	 * Reads a date typed by a user, or given on a command line: a year alone ("2000" is Jan 1,
	 * 2000), the display, edit and server formats, or a written out date such as "Sept 7, 2020"
	 * or "1-4-1995". The result is pure. Text that is no date throws a UserException.
	 */
	public static Date parseUserDate(String text) {
		String s = text.trim();
		// Four digits alone are a year, read as Jan 1. getPureCal keeps the time at midnight.
		if (s.matches("\\d{4}")) {
			Calendar cal = getPureCal();
			cal.set(Integer.parseInt(s), Calendar.JANUARY, 1);
			return cal.getTime();
		}
		for (DateFormat format : new DateFormat[] { displayFormat, editFormat, serverFormat }) {
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(s, pos);
			// parse stops where the date ends and still returns it. Requiring the whole text to be
			// read rejects "1995-01-04x".
			if (date != null && pos.getIndex() == s.length()) {
				return getPure(date);
			}
		}
		// Empty text goes straight to the UserException.
		Span span = s.isEmpty() ? null : Chronic.parse(s);
		if (span == null) {
			throw new UserException("Sorry, '" + text + "' is not a date we understand. Try something like "
					+ displayFormat.format(getPureDate()), true);
		}
		// The start of the span Chronic found, made pure.
		return getPure(span.getBeginCalendar().getTime());
	}

	/**
	 * Builds the formats again, for the current default locale.
	 */
	public static void reset() {
		// The formats that read user input are strict, so "Feb 30" is rejected rather than rolled
		// into March.
		displayFormat = strict(DateFormat.getDateInstance(DateFormat.MEDIUM));
		displayTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		editFormat = strict(DateFormat.getDateInstance(DateFormat.SHORT));
		taskFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		monthAndDayFormat = new SimpleDateFormat("MMM d");
		monthFormat = new SimpleDateFormat("MMM yyyy");
		// Locale.US keeps the server's pattern and digits fixed, whatever the default locale is.
		serverFormat = strict(new SimpleDateFormat("yyyy-MM-dd", Locale.US));
		splunkLoggingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
		BATCH_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}

	/**
	 * The date itself when it is the last day of its month, else the last day of the month
	 * before: the end of the last whole month up to it.
	 */
	public static Date roundDownToEndOfMonth(Date date) {
		Calendar cal = toCal(date);
		if (cal.get(Calendar.DATE) != cal.getActualMaximum(Calendar.DATE)) {
			// Day 1 less a day is the last day of the month before: Mar 15 gives Feb 28, or 29.
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.DATE, -1);
		}
		return cal.getTime();
	}

	public static Calendar toCal(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * A Date as it is, milliseconds (any Number) as a Date, text in the server's or a user's
	 * format; null for null.
	 */
	public static Date toDate(Object value) {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		// Any other object is read through its text, so text that is no date throws a
		// UserException.
		return parseUserDate(value.toString());
	}

	private static Date add(Date date, int field, int amount) {
		Calendar cal = toCal(date);
		cal.add(field, amount);
		return cal.getTime();
	}

	private static void makePure(Calendar cal) {
		// HOUR_OF_DAY, not the 12 hour HOUR field, so afternoon times also go to midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static DateFormat strict(DateFormat format) {
		format.setLenient(false);
		return format;
	}
}

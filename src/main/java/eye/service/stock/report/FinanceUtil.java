package eye.service.stock.report;

import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.UserException;
import eye.util.charactoristic.GeoRange;
import eye.util.collection.ArrayUtil;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;

/**
 * Rates here are percentages, such as 5.0 for five percent; growth factors ("geo" values) are
 * multipliers, such as 1.05.
 */
public class FinanceUtil {
	private static final boolean TREASURY_DEBUG = false;
	/**
	 * Exponents that turn an annual growth factor into a per-period one: 12 months, 365 calendar
	 * days or 252 trading days per year.
	 */
	private static double monthPow = 1.0/12.0;
	private static double dayPow = 1.0/365.0;
	private static double tradePow = 1.0/252;
	/**
	 * Filled once by ensureTreasury and cached for the life of the class; never refreshed.
	 */
	static EyeTable usTreasury;
	private static List<Date> HOLIDAYS;

	/**
	 * This takes a geo interest rate number and adjusts it to be annual rate;
	 * Note this is NOT backwards compatible with 'percentage values' such as
	 * profit margins and ROE
	 */
	@GeoRange
	public static double adjustToAnnual(Date start, Date end,
			@GeoRange double geo) {
		if (Double.isNaN(geo))
			return geo;
		// A geo value is a multiplier near 1; anything near 70 or above is more likely a
		// percentage passed by mistake.
		assert geo < 70.0 : "Probably NOT a geo value:"
				+ geo;
		// Takes the numYears root, so a factor of 1.21 over two years gives 1.1 per year.
		return Math.pow(geo, 1.0 / (DateUtil.numYears(start, end)));
	}

	public static double annualToDailyRate(double annual) {
		return convertFromAnnual(annual, dayPow);
	}

	public static double annualToMonthRate(double annual) {
		return convertFromAnnual(annual, monthPow);
	}

	public static double annualToTradingDayRate(double annual) {
		return convertFromAnnual(annual, tradePow);
	}

	/**
	 * This returns a geo average, for the US risk free rate, for the date range
	 * specified by start and end
	 */
	@GeoRange
	public static double calcAvgRiskFreeRateMonthly(Date start, Date end) {

		// The treasury table holds date, daily factor and monthly factor, latest date first.
		EyeTable t = ensureTreasury();
		// NOTE! table should be in decending order from latest date to earliest
		int row = t.findDateDecendingOrder(end, 0);
		// Counts only the rows that are inside the range.
		double div = 0;
		double product = 1;
		while (row < t.getRowCount()) {
			// The date is checked before the row is multiplied in, so only rows inside the range
			// are counted. The loop stops at the table's last row.
			if (DateUtil.toDate(t.get(row, 0)).before(start))
				break;
			product *= t.getDoubleAt(row, 2);
			row++;
			div++;
		}

		// The div-th root of the product; no rows in the range gives no average.
		if (div == 0)
			return Double.NaN;
		return Math.pow(product, 1.0 / div);
	}

	public static double calcGeoAverage(List<Double> list) {
		double[] d = ArrayUtil.toDoubleArray(list);
		GeometricMean gm = new GeometricMean();
		return gm.evaluate(d);
	}

	/**
	 * takes start and end date and returns multiplier value for that date range
	 */
	@GeoRange
	public static double calcInterest(Date start, Date end) {
		EyeTable t = ensureTreasury();
		int row = t.findDateDecendingOrder(end, 0);
		double product = 1;
		do {
			// Stops at the last row, so a start date older than the table just uses whatever data
			// is present.
			if (row >= t.getRowCount())
				break;
			if (t.getDate(row, 0).before(start))
				break;
			// Column 1 holds the daily factor, which is 1 + rate/100, so the product is the growth
			// over the range.
			double value = t.getDoubleAt(row, 1);
			product *= value;
			row++;
		} while (true);
		assert product >= 0;
		return product;
	}

	/**
	 * Converts a geo range number to a percent based number, such as what you
	 * would see on a balance sheet returns
	 */
	@GeoRange
	public static double convertGeoToPercent(double geo) {
		// For example, 1.07 becomes 7.0.
		double d = (geo - 1) * 100;
		return d;
	}

	/**
	 * converts a daily rate to annualized
	 */
	public static double dailyToAnnualRate(double daysRate) {
		return convertToAnnual(daysRate, 365);
	}

	public static EyeTable ensureTreasury() {		
		if (usTreasury == null) {
			EyeMap map = new EyeMap();
			map.put("key", "Qd_USTREASURY.YIELD.3");
			// Data can only be fetched through a server environment; the message tells the caller
			// how to do without one.
			if (ServiceUtil.hasEnv() == false)
				throw new UserException(
						"You must have a valid server env to get treasury date . Otherwise call FinanceUtilClass.extractTreasury before you begin to get a out-of-date answer",
						false);
			
			EyeTable t = (EyeTable) ServiceEnv.get().ensureConnectionService().get(
					"CustomPropControl/retrieve", map).require("table");

			usTreasury = new EyeTable();
			usTreasury.setName("daily-rate");
			usTreasury.addColumnNames("date", "daily", "monthly");
			usTreasury.addColumnTypes(EyeType.Date, EyeType.Float, EyeType.Float);
			for (int row = 0; row < t.size(); row++) {
				Date date = t.getDate(row, 0);
				// Column 4 of the fetched table is read as the annual yield in percent.
				double annual = t.getDoubleAt(row, 4);
				// Trading-day periods are used here (252 per year), even though the column is
				// named "daily".
				double daily = annualToTradingDayRate(annual);
				double mon = annualToMonthRate(annual);
				// Stored as multipliers so callers can take products directly; 5% a year gives a
				// daily factor of about 1.000194.
				usTreasury.addRow(date, 1 + (daily/100), 1 + (mon/100));
			}
		}
		return usTreasury;
	}

	public static Date getNextMarketOpenDate() {
		return getNextMarketOpenDate(new Date());
	}

	public static Date getNextMarketOpenDate(Date now) {
		// A time after market hours moves to the next day before the search for an open day
		// starts.
		if (isAfterMarketHours(now))
			now = DateUtil.addDays(now, 1);
		// makePure is applied to the passed Date object itself before the day loop.
		DateUtil.makePure(now);
		while (isMarketDay(now) == false)
			now = DateUtil.addDays(now, 1);

		return now;
	}

	public static boolean isAfterMarketHours() {
		return isAfterMarketHours(new Date());
	}

	public static boolean isAfterMarketHours(Date now) {
		ZonedDateTime z = convertToEastern(now);
		// Returns true once 16:00 Eastern, the last market minute, has passed.
		return z.getHour() > 16 || (z.getHour() == 16 && z.getMinute() > 0);
	}

	public static boolean isBeforeMarketHours() {
		return isBeforeMarketHours(new Date());
	}

	public static boolean isBeforeMarketHours(Date now) {
		ZonedDateTime z = convertToEastern(now);
		int hour = z.getHour();
		int min = z.getMinute();
		return hour < 9 || (hour == 9 && min < 30);
	}

	public static boolean isMarketDay(Date date) {
		// Holidays are stored as pure dates, so the date must be pure before contains can match
		// it.
		Date pure = new Date(date.getTime());
		DateUtil.makePure(pure);
		isHoliday(pure);
		if (DateUtil.isWeekend(pure))
			return false;
		if (isHoliday(pure))
			return false;
		
		return true;
	}

	public static boolean isMarketHours() {
		return isMarketHours(new Date());
	}

	public static boolean isMarketHours(Date now) {
		ZonedDateTime z = convertToEastern(now);
		int hour = z.getHour();
		int min = z.getMinute();
		// Open from 9:30 through 16:00 Eastern inclusive, and only on market days.
		boolean ret = (hour > 9 || (hour == 9 && min >= 30))

				&& (hour < 16 || (hour == 16 && min == 0));
		return ret && isMarketDay(now);
	}

	/**
	 * converts a monthly rate to annualized
	 */
	public static double monthlyToAnnualRate(double monthRate) {
		return convertToAnnual(monthRate, 12);
	}

	/**
	 * returns an array that has all zeros removed if more than half of the
	 * values are zero; otherwise the array is returned as is
	 */
	public static double[] removeZerosIfMoreThenHalf(double[] d) {
		double[] nonZero = new double[d.length];
		int validCount = 0;
		for (int i = 0; i < d.length; i++) {
			if (d[i] != 0)
				nonZero[validCount++] = d[i];
		}

		// Zeros are dropped only when fewer than half of the values are non-zero; for an empty
		// array the array comes back as it was.
		if (validCount * 2 < d.length) {
			double[] take = new double[validCount];
			System.arraycopy(nonZero, 0, take, 0, validCount);
			return take;
		}
		return d;
	}

	private static void addHolidays(String... dates) {
		for (String s : dates) {
			Date date = DateUtil.parseUserDate(s);
			DateUtil.makePure(date);
			HOLIDAYS.add(date);
		}

	}

	private static double convertFromAnnual(double annual, double exp) {
		// For example, 12% annual to monthly gives 1.12^(1/12) = 1.00949, which is 0.949%.
		double geo = 1 + (annual / 100);
		return (Math.pow(geo, exp) - 1) * 100;
	}

	private static double convertToAnnual(double period, double exp) {
		// The inverse of convertFromAnnual: 1% monthly gives 1.01^12 = 1.1268, which is 12.68%
		// annual.
		period = 1 + (period / 100);
		return (Math.pow(period, exp) - 1) * 100;
	}

	private static ZonedDateTime convertToEastern(Date now) {
		// The named zone follows daylight saving time, so the hour checks track New York local
		// time.
		ZoneId z = ZoneId.of("US/Eastern");
		return now.toInstant().atZone(z);
	}

	private static boolean isHoliday(Date pure) {
		// The holiday list is filled lazily on first use. It is not synchronized.
		if (HOLIDAYS == null) {
			HOLIDAYS = new ArrayList();
			// The year check looks only at the first date ever queried.
			int year = pure.getYear() + 1900;
			assert year < 2022 : " you should add 2023 holidays because it's now "
					+ year;

			addHolidays("Sept 7, 2020", "Nov 26, 2020", "Dec 25, 2020",
					"January 1, 2021", "January 18, 2021", "February 15, 2021",
					"April 2,2021", "May 31,2021", "July 5, 2021",
					"September 6,2021", "November 25,2021",
					"December 24, 2021", "January 17,2022", "February 21,2022",
					"February 21, 2022", "April 15,2022", "May 30,2022",
					"June 20,2022",
					"July 4,2022", "September 5, 2022", "November 24,2022",
					"December 26,2022");

		}
		// List lookup uses Date.equals, meaning the exact millisecond, so both sides must be pure.
		boolean ret = HOLIDAYS.contains(pure);
		return ret;

	}
}

/*
 * Checks month and year arithmetic on dates written in the server format: it clamps to the last
 * day of a shorter month, and a month end stays a month end. It also checks that user-typed dates
 * in several forms parse to the same pure day, while unparseable or empty text raises an expected
 * user error.
 */
package eye.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	/**
	 * Each expected value below is written and read back through the shared serverFormat.
	 */
	private static Date day(String server) throws Exception {
		return DateUtil.serverFormat.parse(server);
	}

	private static String server(Date d) {
		return DateUtil.serverFormat.format(d);
	}

	@Test
	void monthEndsStayMonthEndsAcrossShortMonthsAndLeapYears() throws Exception {
		assertEquals("2024-02-29", server(DateUtil.addMonths(day("2024-01-31"), 1)));
		// February 29 is a month end, so adding a month lands on March 31, not March 29.
		assertEquals("2024-03-31", server(DateUtil.addMonths(day("2024-02-29"), 1)));
		assertEquals("2023-02-28", server(DateUtil.addYears(day("2024-02-29"), -1)));
		assertEquals("2024-02-29", server(DateUtil.addYears(day("2023-02-28"), 1)));
		assertEquals("2024-03-15", server(DateUtil.addMonths(day("2024-02-15"), 1)));
		assertEquals("2024-02-29", server(DateUtil.roundDownToEndOfMonth(day("2024-03-30"))));
		assertEquals("2024-03-31", server(DateUtil.roundDownToEndOfMonth(day("2024-03-31"))));
		assertEquals(366, DateUtil.getDays(day("2024-01-01"), day("2025-01-01")));
		assertTrue(DateUtil.assertIsAboutYear(day("2023-02-28"), day("2024-02-29")));
		// Dec 31 to Dec 31 covers one calendar year and shows only the later year; a mid-year to
		// mid-year range shows both years.
		assertEquals("2020", DateUtil.formatYearRange(day("2019-12-31"), day("2020-12-31")));
		assertEquals("2019-2020", DateUtil.formatYearRange(day("2019-06-30"), day("2020-06-30")));
	}

	@Test
	void userDatesInTheirFormsArePureAndBadOnesAreUserErrors() throws Exception {
		Date d = day("1995-01-04");
		assertEquals(d, DateUtil.parseUserDate("1-4-1995"));
		assertEquals(d, DateUtil.parseUserDate(" 1995-01-04 "));
		assertEquals(d, DateUtil.parseUserDate(DateUtil.displayFormat.format(d)));
		assertEquals(d, DateUtil.parseUserDate(DateUtil.editFormat.format(d)));
		assertEquals(day("2020-09-07"), DateUtil.parseUserDate("Sept 7, 2020"));
		assertEquals(day("2000-01-01"), DateUtil.parseUserDate("2000"));
		assertTrue(DateUtil.isPure(DateUtil.parseUserDate("April 2,2021")));
		UserException bad = assertThrows(UserException.class, () -> DateUtil.parseUserDate("next blursday"));
		assertTrue(bad.expected);
		assertThrows(UserException.class, () -> DateUtil.parseUserDate(""));
	}
}

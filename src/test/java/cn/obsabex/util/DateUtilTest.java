/*
 * Checks DateUtil's relative-time labels and its reformatting and comparison of server timestamps.
 * Test dates are built from the current clock, formatted in the server pattern and passed back in,
 * so each case covers the parse as well as the label.
 */
package cn.obsabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

/** The server's times (yyyyMMdd'T'HHmmss) as the screens show and compare them. */
public class DateUtilTest {

	private static final String SERVER = "yyyyMMdd'T'HHmmss";

	/**
	 * A negative argument gives a future time: ago(-3600) is one hour ahead.
	 */
	private static Date ago(long seconds) {
		return new Date(System.currentTimeMillis() - seconds * 1000);
	}

	/**
	 * The round trip through the server pattern drops milliseconds, so the label works from whole
	 * seconds.
	 */
	private static String friendly(Date date) {
		return DateUtil.getFriendlyDate(DateUtil.format(date, SERVER), SERVER);
	}

	@Test
	public void friendlyDateNamesHowLongAgo() {
		// The offsets are 100000 s (about 27.8 h), 216000 s (60 h), 864000 s (10 days) and 400
		// days.
		Date future = ago(-3600), yesterday = ago(100000), dayBefore = ago(216000), days = ago(864000), years = ago(400 * 86400L);
		// A future time gets the month-day-time form, not a relative label.
		assertEquals(DateUtil.format(future, "MM-dd HH:mm"), friendly(future));
		assertEquals("刚刚", friendly(ago(30)));
		// 150 s is 2.5 minutes and shows as 2 minutes; 7300 s is just over 2 hours and shows as 2
		// hours.
		assertEquals("2分钟前", friendly(ago(150)));
		assertEquals("2小时前", friendly(ago(7300)));
		assertEquals("昨天 " + DateUtil.format(yesterday, "HH:mm"), friendly(yesterday));
		assertEquals("前天 " + DateUtil.format(dayBefore, "HH:mm"), friendly(dayBefore));
		assertEquals(DateUtil.format(days, "MM-dd HH:mm"), friendly(days));
		assertEquals(DateUtil.format(years, "yyyy-MM-dd"), friendly(years));
		assertEquals("", DateUtil.getFriendlyDate("", SERVER));
	}

	@Test
	public void serverTimesAreFormattedAndComparedWithNow() {
		assertEquals("2015年01月10日", DateUtil.getCommonFormatDate("20150110T153000", "yyyy年MM月dd日"));
		assertEquals("", DateUtil.getCommonFormatDate("", "yyyy年MM月dd日"));
		// Text that is not in the server pattern yields an empty string instead of an exception.
		assertEquals("", DateUtil.getCommonFormatDate("2015-01-10", "yyyy年MM月dd日"));

		// as ActEditClass checks a graduation date
		String past = DateUtil.getCommonFormatDate("20150110T153000", DateUtil.YYYYMMDDHHMMSS);
		// compareDate is true only when the first date is strictly earlier than the second; equal
		// dates give false.
		String now = DateUtil.getCurrentDay();
		assertTrue(DateUtil.compareDate(past, now));
		assertFalse(DateUtil.compareDate(now, past));
		assertFalse(DateUtil.compareDate(now, now));
	}
}

/*
 * Pins Const's date arithmetic, date formatting, money grouping, resource lookup and the clock
 * rebuilt from stored preferences. Dates are passed as yyyyMMdd ints, year-months as yyyyMM and
 * date-times as yyyyMMdd.HHmm doubles.
 */
package jp.elnera.QWorld.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

	@Test
	public void dateHelpers() {
		// Steps back across month and year ends: one day before 2024-03-01 is the leap day, and
		// ten days before 2024-01-04 is 2023-12-25. Year-month shifts carry into the year, so
		// 202411 plus 3 is 202502.
		assertEquals(20240229, Const.getBeforeDate(2024, 3, 1, 1));
		assertEquals(20231225, Const.getBeforeDate(2024, 1, 4, 10));
		assertEquals(202312, Const.getChangeYearMonth(202401, -1));
		assertEquals(202502, Const.getChangeYearMonth(202411, 3));

		// Days past a month's end clamp to its last day, with February's last day depending on
		// leap years; valid dates pass through unchanged.
		assertEquals(20240430, Const.endDateCheck(20240431));
		assertEquals(20240229, Const.endDateCheck(20240230));
		assertEquals(20230228, Const.endDateCheck(20230231));
		assertEquals(20240331, Const.endDateCheck(20240331));
		assertEquals(20241215, Const.endDateCheck(20241215));

		// Counts the months from start to end whose given day the date has reached, stopping at
		// the end month. With day 20, 2024-02-15 counts January only and 2024-02-20 adds February.
		// A date before the range, or a start after the end, gives 0, and day 31 in February 2025
		// counts as the 28th.
		assertEquals(0, Const.getMonthly(20231231, 202401, 202412, 20));
		assertEquals(0, Const.getMonthly(20240301, 202405, 202403, 20));
		assertEquals(3, Const.getMonthly(20240501, 202401, 202403, 20));
		assertEquals(1, Const.getMonthly(20240215, 202401, 202412, 20));
		assertEquals(2, Const.getMonthly(20240220, 202401, 202412, 20));
		assertEquals(2, Const.getMonthly(20250228, 202501, 202512, 31));
		assertEquals(1, Const.getMonthly(20250227, 202501, 202512, 31));

		// Date-only values use ASCII parentheses and values with a time use full-width ones.
		// Fractions such as .0800 and .0010 must still come out as 08:00 and 00:10.
		assertEquals("03/05(Tue)", Const.getDateString(20240305));
		assertEquals("03/05（Tue）12:30", Const.getDateString(20240305.1230));
		assertEquals("2024-12-31 23:59", Const.getDateStringWithFormat(20241231.2359, "yyyy-MM-dd HH:mm"));
		assertEquals("12/25（Thu）18:30", Const.getDateString(20251225.1830));
		assertEquals("2025-12-25 18:30", Const.getDateStringWithFormat(20251225.1830, "yyyy-MM-dd HH:mm"));
		assertEquals("12/25（Thu）08:00", Const.getDateString(20251225.0800));
		assertEquals("2025-12-25 08:00", Const.getDateStringWithFormat(20251225.0800, "yyyy-MM-dd HH:mm"));
		assertEquals("12/25（Thu）00:10", Const.getDateString(20251225.0010));
		assertEquals("2025-12-25 00:10", Const.getDateStringWithFormat(20251225.0010, "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void moneyAndResources() {
		// Thousands grouping, checked for six and seven digits, a negative amount and zero.
		assertEquals("1,234,567", Const.changeMoney(1234567));
		assertEquals("123,456", Const.changeMoney(123456));
		assertEquals("1,500", Const.changeMoney(-1500));
		assertEquals("0", Const.changeMoney(0));

		assertEquals(R.drawable.map_icon_off, (int) Const.getResourceID("drawable", "map_icon_off"));
		assertEquals(R.raw.good, (int) Const.getResourceID("raw", "good"));
		// Unknown names give -1.
		assertEquals(-1, (int) Const.getResourceID("drawable", "no_such_image"));
	}

	@Test
	public void realTimeIsTheServerTimePlusTheTimeSinceTheDownload() throws Exception {
		// kk is the 1–24 hour field; both sides are parsed with the same format so they compare as
		// instants.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.kkmmss");
		// No activity runs in this test, so the static preferences are set directly.
		MainActivity.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Stores a server time and a terminal date 600,000 ms (ten minutes) ago, so the real time
		// should be 12:00:00 plus ten minutes.
		MainActivity.sharedPreferences.edit()
				.putString(Const.kPreferences_LastUpdateServerTime, "20240101.120000")
				.putString(Const.kPreferences_TerminalDate, format.format(new Date(System.currentTimeMillis() - 600_000)))
				.commit();

		long real = format.parse(Const.getRealTimeString()).getTime();
		long expected = format.parse("20240101.121000").getTime();
		// The 2,000 ms slack covers time passing during the test and the milliseconds lost to
		// formatting.
		assertTrue(Const.getRealTimeString(), real >= expected && real <= expected + 2000);
	}
}

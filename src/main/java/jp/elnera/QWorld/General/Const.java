/*
 * Gathers app-wide constants (preference keys and defaults, map camera defaults, layout size
 * shortcuts and design dimensions) together with static helpers for dates packed into numbers,
 * money text, resource lookup and logging. Dates travel as ints in yyyyMMdd or yyyyMM form, or as
 * doubles in yyyyMMdd.HHmmss form whose fraction carries the time. getMonthly relies on
 * endDateCheck to clamp day numbers. getRatioValue reads MainActivity.ratio and getRealTimeString
 * reads MainActivity.sharedPreferences, so MainActivity must have set both statics before either
 * helper is called.
 */
package jp.elnera.QWorld.General;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

public class Const {
	public static final boolean kDispLog = true;

	public static final String kMailAddress = "member@sample.example";
	public static final String kMailTitle = "SAMPLE会員登録";
	public static final String kMailBody = "このまま送信してください";
	public static final String kEventURL = "http://blog.sample.example/";

	// set URL //
	public static final boolean kTestServer = true;
	public static final String kServerDomain = "http://api.sample.example/app";
	// end set //

	public static final String kPreferences_UUID = "UUID";
	public static final String kPreferences_TerminalDate = "TerminalDate";
	public static final String kPreferences_LastUpdateServerTime = "LastUpdateServerTime";
	public static final String kPreferences_FirstActivationFlag = "FirstActivationFlag";
	public static final String kPreferences_QuizStartTime = "QuizStartTime";

	public static final String kDefault_LastUpdateServerTime = "00000000.000000";
	public static final boolean kDefault_FirstActivationFlag = false;
	public static final boolean kDatabaseForceInit = false;

	public static final double kDefaultLatitude = 35.685175;
	public static final double kDefaultLongitude = 139.752799;
	public static final float kDefaultZoom = 15;
	public static final float kDefaultBearing = 0;
	public static final float kDefaultTilt = 0;

	/**
	 * Locale.US keeps day and month names in English whatever the device locale is.
	 */
	public static SimpleDateFormat dfBase = new SimpleDateFormat(
			"E MMM dd hh:mm:ss Z yyyy", Locale.US);
	public static SimpleDateFormat dfDisp = new SimpleDateFormat(
			"hh:mm MMM dd", Locale.US);

	/**
	 * layout param
	 */
	public static LayoutParams createParam(int w, int h) {
		return new LayoutParams(w, h);
	}

	public static LayoutParams createParam(int w, int h, int g) {
		return new LayoutParams(w, h, g);
	}

	/**
	 * FMP and MP share one value, as do FWC and WC, so either name of a pair gives the same
	 * layout.
	 */
	public static final int FMP = LayoutParams.FILL_PARENT;
	public static final int MP = LayoutParams.MATCH_PARENT;
	public static final int FWC = LayoutParams.WRAP_CONTENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;

	// table section
	public static final int kTableSectionHeader = 1;
	public static final int kTableSectionData = 2;
	public static final int kTableSectionFooter = 3;

	// time out
	public static final int kTimeOutCheckMS = 5000;

	// アニメーション時間
	public static final int kAnimationDuration = 500;

	// デザイン用定義
	public static final float kApplicationWidth = 1080;
	public static final float kApplicationHeight = 1920;
	public static final float kNavigationBarHeight = 149;
	public static final float kTabBarHeight = 169;
	public static final float kStatusBarHeight = 50;
	/**
	 * Scales a design-space length by MainActivity.ratio and truncates toward zero: with ratio
	 * 0.5, a value of 784 becomes 392.
	 */
	public static int getRatioValue(double value) {
		return (int) (MainActivity.ratio * value);
	}

	/**
	 * Searches R's nested classes for one whose simple name equals folder, then returns the value
	 * of the first field whose whole name matches fileName. fileName is compiled as a regular
	 * expression, so characters such as '.' or '*' act as pattern syntax. Reflection errors are
	 * printed and the search goes on. Returns -1 when no class or field matches.
	 */
	public static Integer getResourceID(String folder, String fileName) {
		Class<?>[] _classes = R.class.getClasses();
		for (Class<?> _class : _classes)
			if (_class.getSimpleName().equals(folder)) {
				Field field[] = _class.getFields();
				for (Field _field : field)
					try {
						String str = _field.getName();
						Pattern p = Pattern.compile("^" + fileName + "$");
						Matcher m = p.matcher(str);
						if (m.matches()) {
							return (Integer) _field.get(null);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
			}
		return -1;
	}

	public static int getBeforeDate(int year, int month, int date,
			int beforedays) {
		// GregorianCalendar counts months from 0, hence month - 1. add() carries across month and
		// year ends, so year 2001, month 3, day 1 with one day back gives 20010228.
		Calendar cal = new GregorianCalendar(year, month - 1, date);
		cal.add(Calendar.DATE, -beforedays);
		return cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DATE);
	}

	public static int getChangeYearMonth(int yearMonth, int moveValue) {
		// Splits yyyyMM into a year and a zero-based month on day 1: moving 200112 by +1 rolls
		// over to 200201, and moving it by -12 gives 200012.
		Calendar cal = new GregorianCalendar(yearMonth / 100,
				yearMonth % 100 - 1, 1);
		cal.add(Calendar.MONTH, moveValue);
		return cal.get(Calendar.YEAR) * 100 + (cal.get(Calendar.MONTH) + 1);
	}

	public static int endDateCheck(int date) {

		// Finds the last day of the month in a yyyyMMdd value and lowers the day to it when the
		// day is past the end: 20010231 becomes 20010228, while 20010215 comes back unchanged.
		int endDate = new GregorianCalendar(date / 10000, date / 100 % 100 - 1,
				1).getActualMaximum(Calendar.DATE);

		if (endDate < date % 100) {
			date = date / 100 * 100 + endDate;
		}
		return date;
	}

	public static String getDateString(double date) {
		// Output looks like 02/03（E）14:05, with full-width brackets and E being the day name in
		// the default locale.
		SimpleDateFormat mFormat = new SimpleDateFormat(
				"MM'/'dd'（'E'）'HH':'mm");
		// Date takes years since 1900 and a zero-based month. The fraction holds HHmmss: for
		// 20010203.1405, the value times 1000000 rounds to 20010203140500, which gives hour 14 and
		// minute 5. Rounding absorbs floating-point error in the fraction, and seconds are
		// ignored.
		Date mDate = new Date((int) (date / 10000) - 1900,
				(int) (date / 100 % 100) - 1, (int) (date % 100),
				(int) (Math.round(date * 1000000) / 10000 % 100), (int) (Math.round(date * 1000000) / 100 % 100));
		return mFormat.format(mDate);
	}

	public static String getDateString(int date) {
		// Date-only variant for yyyyMMdd ints that uses ASCII brackets: 20010203 gives 02/03(E),
		// with E being the default-locale day name.
		SimpleDateFormat mFormat = new SimpleDateFormat("MM'/'dd'('E')'");
		Date mDate = new Date(date / 10000 - 1900, date / 100 % 100 - 1, date
				% 100);
		return mFormat.format(mDate);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateStringWithFormat(double date, String format) {
		SimpleDateFormat mFormat = new SimpleDateFormat(format);
		// Decodes the value the same way as getDateString(double); only the output pattern comes
		// from the caller.
		Date mDate = new Date((int) (date / 10000) - 1900,
				(int) (date / 100 % 100) - 1, (int) (date % 100),
				(int) (Math.round(date * 1000000) / 10000 % 100), (int) (Math.round(date * 1000000) / 100 % 100));
		return mFormat.format(mDate);
	}

	/**
	 * Builds the string from the digits right to left, prepending one at a time and adding a comma
	 * after every third digit unless it is the leading one: 1234567 gives 1,234,567 and 123 gives
	 * 123. The sign is dropped, so -1500 gives 1,500.
	 */
	public static String changeMoney(long money) {
		long temp = Math.abs(money);
		String ret = "";
		String tempStr = String.valueOf(temp);
		for (int cnt = 0; cnt < tempStr.length(); cnt++) {
			ret = tempStr.substring(tempStr.length() - cnt - 1,
					tempStr.length() - cnt)
					+ ret;
			if (cnt % 3 == 2 && cnt < tempStr.length() - 1) {
				ret = "," + ret;
			}
		}

		return ret;
	}

	/**
	 * Counts months from startYM (yyyyMM) up to nowDate (yyyyMMdd), where a month counts once its
	 * day of month reaches day. Gives 0 when nowDate's month is before startYM or when startYM is
	 * after endYM. Once nowDate's month is past endYM, it gives the whole span: endYM minus
	 * startYM in months, plus one.
	 */
	public static int getMonthly(int nowDate, int startYM, int endYM, int day) {
		int monthly = 0;

		if (nowDate / 100 >= startYM && startYM <= endYM) {

			if (nowDate / 100 > endYM) {
				monthly = (endYM / 100 - startYM / 100) * 12
						+ (endYM % 100 - startYM % 100) + 1;

			} else {
				// Counts whole months from startYM to the current month: start 200101 and now
				// 20010315 give 2. With day 20, March is not reached yet, so the result stays 2,
				// while now 20010320 gives 3.
				monthly = (nowDate / 10000 - startYM / 100) * 12
						+ (nowDate / 100 % 100 - startYM % 100);
				// Clamps day to the current month's length, so day 31 in a 28-day February counts
				// from the 28th.
				if (day > endDateCheck(nowDate / 100 * 100 + day) % 100) {
					day = endDateCheck(nowDate / 100 * 100 + day) % 100;
				}
				if (nowDate % 100 >= day) {
					monthly += 1;
				}
			}
		}

		return monthly;

	}

	public static String getNowDateString() {
		return DateFormat.format("yyyyMMdd.kkmmss", Calendar.getInstance())
				.toString();
	}

	/**
	 * Estimates the server's current time as the saved server time plus how far the device clock
	 * has moved since the saved device time. For example, server 12:00:00 saved at device
	 * 11:55:00, with the device now at 12:05:00, gives 12:10:00. Both preference values must be in
	 * the yyyyMMdd.kkmmss shape this method parses.
	 */
	public static String getRealTimeString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.kkmmss");
		Date server = null;// サーバ日時
		Date terminal = null;// 端末日時
		Date now = null;
		String s = MainActivity.sharedPreferences.getString(kPreferences_LastUpdateServerTime, "");// サーバ日時
		String t = MainActivity.sharedPreferences.getString(kPreferences_TerminalDate, "");// 端末日時
		String n = getNowDateString();// 現在日時
		try {
			server = sdf.parse(s);
			terminal = sdf.parse(t);
			now = sdf.parse(n);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// タイムスタンプ取り出し
		long server_time = server.getTime();
		long terminal_time = terminal.getTime();
		long now_time = now.getTime();

		// 現在時刻 - 端末時刻 + サーバー時刻
		Date returntime = new Date(server_time + now_time - terminal_time);

		return sdf.format(returntime);

	}

	public static void setFullscreen(Activity act) {
		// requestWindowFeature must be called before the activity sets its content view, so call
		// this early in onCreate.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Writes at verbose level, and only while kDispLog is true.
	 */
	public static void LOG(String tag, String s) {
		if (kDispLog) {
			Log.v(tag, s);
		}
	}

	private static SharedPreferences getSharedPreferences(String name,
			int modePrivate) {
		return null;
	}

}

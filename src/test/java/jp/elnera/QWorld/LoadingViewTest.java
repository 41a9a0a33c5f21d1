/*
 * Checks LoadingView's update against the data server and MainActivity's static database and
 * preferences. The tests cover what a first start downloads, how a full update treats rows the
 * server does not keep, how a stored last-update time limits the next download, how a failed
 * download asks to retry, and where getFile saves a reply. Each test launches MainActivity first
 * so the statics exist.
 */
package jp.elnera.QWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import jp.elnera.QWorld.General.Const;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

	/**
	 * Joins the first column of every row with commas, in query order; no rows give an empty
	 * result.
	 */
	private static String ids(String sql) {
		StringBuilder ids = new StringBuilder();
		Cursor cursor = MainActivity.db.rawQuery(sql, null);
		while (cursor.moveToNext()) ids.append(ids.length() == 0 ? "" : ",").append(cursor.getString(0));
		cursor.close();
		return ids.toString();
	}

	/**
	 * A fresh LoadingView runs another update on the already started activity. The wait ends once
	 * its progress dialog is gone, including when a retry dialog replaces it.
	 */
	private static void update(MainActivity activity) {
		new LoadingView(activity).updateData();
		AppTestSupport.waitForLoading();
	}

	@Test
	public void firstStartDownloadsEveryTableAndStoresTheServerTime() {
		AppTestSupport.startApp();

		assertEquals("1,2", ids("SELECT hall_id FROM qworld_s_hall_info ORDER BY hall_id"));
		assertEquals("クイズワールド新宿店", ids("SELECT hall_name FROM qworld_s_hall_info WHERE hall_id = 1"));
		assertEquals("1,2", ids("SELECT news_id FROM qworld_s_news_info ORDER BY news_id"));
		assertEquals("1,2,3", ids("SELECT quiz_id FROM qworld_s_quiz_info ORDER BY quiz_id"));
		String serverTime = MainActivity.sharedPreferences.getString(Const.kPreferences_LastUpdateServerTime, "");
		// Stored as eight date digits starting with 20, a dot and six time digits.
		assertTrue(serverTime, serverTime.matches("20\\d{6}\\.\\d{6}"));
		assertNotEquals("", MainActivity.sharedPreferences.getString(Const.kPreferences_TerminalDate, ""));
	}

	@Test
	public void deleteFlagsRemoveStoredRows() {
		MainActivity activity = AppTestSupport.startApp();
		// Local rows beyond the server's set: hall 3, news 3 and quizzes 4 and 9.
		MainActivity.db.execSQL("INSERT INTO qworld_s_hall_info (hall_id, delete_flag) VALUES (3, 0)");
		MainActivity.db.execSQL("INSERT INTO qworld_s_news_info (news_id, hall_id, delete_flag) VALUES (3, 1, 0)");
		MainActivity.db.execSQL("INSERT INTO qworld_s_quiz_info (quiz_id, hall_id, pack_id, delete_flag) VALUES (4, 1, 1, 0)");
		MainActivity.db.execSQL("INSERT INTO qworld_s_quiz_info (quiz_id, hall_id, pack_id, delete_flag) VALUES (9, 1, 2, 0)");
		// Resetting the stored time to the default makes the next update a full download, after
		// which the inserted rows must be gone.
		MainActivity.sharedPreferences.edit().putString(Const.kPreferences_LastUpdateServerTime, Const.kDefault_LastUpdateServerTime).commit();

		update(activity);

		assertEquals("1,2", ids("SELECT hall_id FROM qworld_s_hall_info ORDER BY hall_id"));
		assertEquals("1,2", ids("SELECT news_id FROM qworld_s_news_info ORDER BY news_id"));
		assertEquals("1,2,3", ids("SELECT quiz_id FROM qworld_s_quiz_info ORDER BY quiz_id"));
	}

	@Test
	public void nextUpdateSendsTheStoredTimeAndGetsOnlyNewerRows() {
		MainActivity activity = AppTestSupport.startApp();
		// Emptied tables show exactly what the next update brings.
		for (String table : new String[] { "qworld_s_hall_info", "qworld_s_news_info", "qworld_s_quiz_info" }) {
			MainActivity.db.delete(table, null, null);
		}
		// With this stored time only rows changed after it come back: hall 2, news 2 and quiz 3.
		MainActivity.sharedPreferences.edit().putString(Const.kPreferences_LastUpdateServerTime, "20260301.000000").commit();

		update(activity);

		assertEquals("2", ids("SELECT hall_id FROM qworld_s_hall_info"));
		assertEquals("2", ids("SELECT news_id FROM qworld_s_news_info"));
		assertEquals("3", ids("SELECT quiz_id FROM qworld_s_quiz_info"));
	}

	@Test
	public void failedDownloadAsksToRetryAndOffersCancelOnlyAfterAFirstLoad() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the app's
		// proxied requests are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppTestSupport.waitForLoading();
			AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(retry.isShowing());
			assertTrue(shadowOf(retry).getMessage().toString().startsWith("データの取得に失敗しました。"));
			// Before any successful load the retry dialog has no negative button for skipping the
			// update.
			assertFalse(retry.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
			// The terminal date is written only after a successful download.
			assertNull(MainActivity.sharedPreferences.getString(Const.kPreferences_TerminalDate, null));

			System.setProperty("http.proxyPort", port);
			// Pointing the proxy back at the server before tapping retry lets the second attempt
			// succeed; idle runs the click's posted work before the wait.
			retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AppTestSupport.waitForLoading();
			assertTrue(MainActivity.sharedPreferences.getBoolean(Const.kPreferences_FirstActivationFlag, false));

			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			// After a first success, a failed update offers the negative button.
			update(activity);
			retry = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(retry.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		} finally {
			// Restored in every case so later tests in this JVM still reach the server.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void getFileWritesTheDownloadUnderTheFilesDirectory() throws Exception {
		MainActivity activity = AppTestSupport.startApp();

		// Returns true on success and writes to the path under getFilesDir; the reply is read back
		// as Shift_JIS text.
		assertTrue(new LoadingView(activity).getFile(
				"http://data-server.example/qworld/server/getData.cgi?lud=99999999.999999", "/data/reply.txt"));

		byte[] saved = Files.readAllBytes(new File(activity.getFilesDir(), "data/reply.txt").toPath());
		assertTrue(new String(saved, "Shift_JIS").startsWith("id|1\nid|2\nid|3\nid|4\nid|1000\n"));
	}
}

/*
 * Launches the app and checks that the first update stored both halls and the first-activation
 * flag, and that ratio is terminalWidth / 1080. It also checks that the two menu buttons record
 * intents for the quiz map and the blog screen.
 */
package jp.elnera.QWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.elnera.QWorld.Event.EventActivity;
import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.Map.QuizMapActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsDataThenMenuOpensMapAndBlog() {
		MainActivity activity = AppTestSupport.startApp();

		assertEquals(2, DatabaseUtils.queryNumEntries(MainActivity.db, "qworld_s_hall_info"));
		assertTrue(MainActivity.sharedPreferences.getBoolean(Const.kPreferences_FirstActivationFlag, false));
		assertEquals(MainActivity.terminalWidth / 1080f, MainActivity.ratio, 0.0001);

		// Clicks only record intents, so each result is read before the next click.
		AppTestSupport.findText(activity, "クイズを探す").performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuizMapActivity.class.getName(), map.getComponent().getClassName());
		AppTestSupport.findText(activity, "Q-WORLD ブログ").performClick();
		Intent blog = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), blog.getComponent().getClassName());
	}
}

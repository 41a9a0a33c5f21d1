/*
 * Checks the blog screen reached from the menu. The screen is built from the intent the menu
 * button recorded; it must show its title, load a fixed page in its WebView and finish when the
 * back button is tapped.
 */
package jp.elnera.QWorld.Event;

import static jp.elnera.QWorld.AppTestSupport.findBackground;
import static jp.elnera.QWorld.AppTestSupport.findText;
import static jp.elnera.QWorld.AppTestSupport.findType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.elnera.QWorld.AppTestSupport;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

	@Test
	public void blogShowsItsTitleAndLoadsTheBlogPage() {
		MainActivity main = AppTestSupport.startApp();
		// Tapping only records the intent because Robolectric does not start the activity, so the
		// test builds it from getNextStartedActivity.
		findText(main, "Q-WORLD ブログ").performClick();
		EventActivity event = Robolectric.buildActivity(EventActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		assertNotNull(findText(event, "Q-WORLD ブログ"));
		WebView web = findType(event.getWindow().getDecorView(), WebView.class);
		assertEquals("http://blog.example/event-blog/", shadowOf(web).getLastLoadedUrl());
		findBackground(event, R.drawable.bt_back).performClick();
		assertTrue(event.isFinishing());
	}
}

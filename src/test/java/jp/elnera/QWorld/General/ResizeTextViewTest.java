/*
 * Checks ResizeTextView laid out single-line in a 200×100 px box, starting from 60 px text. Short
 * text keeps its size, longer text shrinks until it fits, and the size stops at 10 px. Native
 * graphics mode gives real glyph widths for the measurement.
 */
package jp.elnera.QWorld.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeTextViewTest {

	/**
	 * Runs an exact measure and layout so the view's own fitting has run before getTextSize is
	 * read.
	 */
	private static float laidOut(String text) {
		ResizeTextView view = new ResizeTextView(RuntimeEnvironment.getApplication());
		view.setSingleLine(true);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		return view.getTextSize();
	}

	@Test
	public void shrinksTextUntilItFitsButNotBelowTheMinimum() {
		assertEquals(60, laidOut("店"), 0);

		// Checked against a fresh Paint at the shrunk size: the text must measure within 200 px.
		float shrunk = laidOut("クイズワールド新宿店");
		Paint paint = new Paint();
		paint.setTextSize(shrunk);
		assertTrue(String.valueOf(shrunk), shrunk > 10 && shrunk < 60 && paint.measureText("クイズワールド新宿店") <= 200);

		assertEquals(10, laidOut("クイズワールド新宿西口駅前ビル店クイズワールド新宿西口駅前ビル店"), 0);
	}
}

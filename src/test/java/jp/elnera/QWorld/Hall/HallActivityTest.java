/*
 * Opens hall screens with the intent the quiz map records after two taps on a pin. The tests check
 * what a hall with news and a quiz shows and opens, what a hall without them shows, how both
 * screens handle an intent with no hall id, and the rows of the detail screen. The hall named
 * クイズワールド新宿店 has id 1, as LoadingViewTest's first-start query also expects.
 */
package jp.elnera.QWorld.Hall;

import static jp.elnera.QWorld.AppTestSupport.findBackground;
import static jp.elnera.QWorld.AppTestSupport.findText;
import static jp.elnera.QWorld.AppTestSupport.hallFromMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.elnera.QWorld.AppTestSupport;
import jp.elnera.QWorld.Quiz.QuizActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {

	@Test
	public void hallShowsNewestNewsAndOpensItsDetailAndQuiz() {
		HallActivity hall = Robolectric.buildActivity(HallActivity.class, hallFromMap("クイズワールド新宿店")).setup().get();

		assertNotNull(findText(hall, "クイズワールド新宿店"));
		assertNotNull(findText(hall, "クイズに答えて\n景品をもらおう！"));

		findBackground(hall, R.drawable.bt_detail).performClick();
		Intent detail = shadowOf(hall).getNextStartedActivity();
		assertEquals(HallDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default 0 differs from the expected 1, so a missing extra fails the assert.
		assertEquals(1, detail.getIntExtra("hall_id", 0));

		findBackground(hall, R.drawable.bt_quiz).performClick();
		Intent quiz = shadowOf(hall).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals(1, quiz.getIntExtra("hall_id", 0));
		// The default -1 separates a missing quiz_index from the expected first quiz, 0.
		assertEquals(0, quiz.getIntExtra("quiz_index", -1));

		findBackground(hall, R.drawable.bt_back).performClick();
		assertTrue(hall.isFinishing());
	}

	@Test
	public void hallWithoutNewsOrQuizSaysSo() {
		HallActivity hall = Robolectric.buildActivity(HallActivity.class, hallFromMap("クイズワールド渋谷店")).setup().get();

		assertNotNull(findText(hall, "新着情報はありません。"));
		findBackground(hall, R.drawable.bt_quiz).performClick();
		// Idles so any dialog or start that the tap posted has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// A hall without a quiz starts nothing and only shows an alert.
		assertNull(shadowOf(hall).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("クイズが見つかりませんでした。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void hallAndDetailOpenedWithoutAHallIdShowNoHall() {
		AppTestSupport.startApp();
		// Built with no extras, so there is no hall id: the hall screen shows the no-news text,
		// and its detail button still opens a detail screen with only its title checked.
		HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();

		assertNotNull(findText(hall, "新着情報はありません。"));
		findBackground(hall, R.drawable.bt_detail).performClick();
		HallDetailActivity detail = Robolectric.buildActivity(HallDetailActivity.class,
				shadowOf(hall).getNextStartedActivity()).setup().get();
		assertNotNull(findText(detail, "店舗詳細"));
	}

	@Test
	public void detailShowsTheHallsRows() {
		Intent intent = hallFromMap("クイズワールド新宿店");
		HallActivity hall = Robolectric.buildActivity(HallActivity.class, intent).setup().get();
		findBackground(hall, R.drawable.bt_detail).performClick();
		HallDetailActivity detail = Robolectric.buildActivity(HallDetailActivity.class,
				shadowOf(hall).getNextStartedActivity()).setup().get();

		// Cells with two values hold them on separate lines, and each string must match a whole
		// TextView exactly.
		for (String row : new String[] { "パチ：4円・1円\nスロ：20円・5円", "パチ：500台\nスロ：300台",
				"東京都新宿区西新宿1-1-1", "09:00〜23:00", "提携駐車場あり（100台）", "年中無休" }) {
			assertNotNull(row, findText(detail, row));
		}
		findBackground(detail, R.drawable.bt_back).performClick();
		assertTrue(detail.isFinishing());
	}
}

/*
 * Walks hall 1's three-question quiz under Robolectric. firstQuestion opens the hall as the map
 * would and starts the quiz from the intent HallActivity fires, and each later question is built
 * from the intent the previous one starts. A tapped answer is stored in qworld_s_quiz_info, which
 * choiceOf reads back through MainActivity.db. It is judged with a sound and an overlay whose 次へ
 * prompt appears after 500 ms of main-looper time. The last answer leads to ResultActivity, whose
 * list and end button are checked.
 */
package jp.elnera.QWorld.Quiz;

import static jp.elnera.QWorld.AppTestSupport.findBackground;
import static jp.elnera.QWorld.AppTestSupport.findText;
import static jp.elnera.QWorld.AppTestSupport.findType;
import static jp.elnera.QWorld.AppTestSupport.hallFromMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jp.elnera.QWorld.Hall.HallActivity;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;
import jp.elnera.QWorld.Result.ResultActivity;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	/**
	 * A bare down event, which both screens must consume while staying open.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** Opens the hall's quiz from the map and the hall screen: the first question. */
	private static QuizActivity firstQuestion() {
		HallActivity hall = Robolectric.buildActivity(HallActivity.class, hallFromMap("クイズワールド新宿店")).setup().get();
		findBackground(hall, R.drawable.bt_quiz).performClick();
		// Built from the intent HallActivity started, so the quiz gets whatever extras the hall
		// passes.
		return Robolectric.buildActivity(QuizActivity.class, shadowOf(hall).getNextStartedActivity()).setup().get();
	}

	/** Taps the answer's cell. */
	private static void tap(QuizActivity quiz, String answer) {
		((View) findText(quiz, answer).getParent()).performClick();
	}

	/** Taps the answer, then the overlay: the intent of the next screen. */
	private static Intent answer(QuizActivity quiz, String answer) {
		tap(quiz, answer);
		// Waits out the delay before the overlay's 次へ prompt shows, then taps the overlay to start
		// the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		quiz.resultView.baseView.performClick();
		return shadowOf(quiz).getNextStartedActivity();
	}

	/**
	 * Hall 1 is fixed here, and the stored choice is the answer's number, so tapping ２ stores 2.
	 */
	private static int choiceOf(int quizId) {
		Cursor cursor = MainActivity.db.rawQuery(
				"SELECT choice FROM qworld_s_quiz_info WHERE hall_id = 1 AND quiz_id = " + quizId, null);
		cursor.moveToFirst();
		int choice = cursor.getInt(0);
		cursor.close();
		return choice;
	}

	@Test
	public void answerIsStoredJudgedAndLeadsOnToTheNextQuestion() {
		QuizActivity quiz = firstQuestion();
		assertNotNull(findText(quiz, "問題 1/3"));
		assertNotNull(findText(quiz, "CRサンプル物語"));
		assertNotNull(findText(quiz, "この機種の大当り確率は\n約何分の1でしょう？"));
		for (String answer : new String[] { "１．1/99", "２．1/319", "３．1/500", "４．1/1000" }) {
			assertNotNull(answer, findText(quiz, answer));
		}
		// Idling lets layout finish, so the heights compared below are measured ones.
		shadowOf(Looper.getMainLooper()).idle();
		// the last answer is as tall as the first, not cut off at the bottom
		assertEquals(((View) findText(quiz, "１．1/99").getParent()).getHeight(),
				((View) findText(quiz, "４．1/1000").getParent()).getHeight());
		assertTrue(quiz.dispatchKeyEvent(BACK));
		assertFalse(quiz.isFinishing());

		// The right answer stores 2, plays good and shows answer_ok, while 次へ stays absent until
		// 500 ms pass.
		tap(quiz, "２．1/319");
		assertEquals(2, choiceOf(1));
		assertTrue(shadowOf(quiz.sPool).wasResourcePlayed(R.raw.good));
		assertNotNull(findBackground(quiz.resultView, R.drawable.answer_ok));
		assertNull(findText(quiz.resultView, "次へ"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(findText(quiz.resultView, "次へ"));

		quiz.resultView.baseView.performClick();
		Intent next = shadowOf(quiz).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
		// quiz_index counts from 0, so 1 is the second question, shown as 問題 2/3.
		assertEquals(1, next.getIntExtra("quiz_index", 0));

		QuizActivity second = Robolectric.buildActivity(QuizActivity.class, next).setup().get();
		assertNotNull(findText(second, "問題 2/3"));
		// A wrong answer still stores its choice, 1, but plays bad and shows answer_miss.
		tap(second, "１．チェリー");
		assertEquals(1, choiceOf(2));
		assertTrue(shadowOf(second.sPool).wasResourcePlayed(R.raw.bad));
		assertNotNull(findBackground(second.resultView, R.drawable.answer_miss));

		// The back button finishes the quiz, unlike the back key.
		findBackground(second, R.drawable.bt_back).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void resultsListEachAnswerAndTheEndButtonReturnsToTheHall() {
		QuizActivity quiz = firstQuestion();
		quiz = Robolectric.buildActivity(QuizActivity.class, answer(quiz, "２．1/319")).setup().get();
		quiz = Robolectric.buildActivity(QuizActivity.class, answer(quiz, "１．チェリー")).setup().get();
		Intent results = answer(quiz, "１．65％");
		assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());

		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, results).setup().get();
		ListView list = findType(result.getWindow().getDecorView(), ListView.class);
		ListAdapter rows = list.getAdapter();
		// Five rows: the 回答一覧 header, one row per question, then the credit footer.
		assertEquals(5, rows.getCount());
		assertNotNull(findText(rows.getView(0, null, list), "回答一覧"));
		// Answers appear without their １． prefix, and row 2 expects 7 although チェリー was tapped.
		String[][] expected = { { "第1問", "CRサンプル物語", "1/319" }, { "第2問", "スロット・サンプル", "7" },
				{ "第3問", "CRサンプル物語", "65％" } };
		// The icons follow the judging: questions 1 and 3 right, question 2 wrong.
		int[] icons = { R.drawable.result_ok, R.drawable.result_miss, R.drawable.result_ok };
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(i + 1, null, list);
			for (String text : expected[i]) assertNotNull(text, findText(row, text));
			assertEquals(icons[i], shadowOf(findType(row, ImageView.class).getDrawable()).getCreatedFromResId());
		}
		assertNotNull(findText(rows.getView(4, null, list), "【製作・著作】\nサンプルソフト(株)"));

		assertTrue(result.dispatchKeyEvent(BACK));
		assertFalse(result.isFinishing());
		// The end button returns to HallActivity with FLAG_ACTIVITY_CLEAR_TOP, so the quiz and
		// result screens above an existing hall are closed.
		findBackground(result, R.drawable.bt_end).performClick();
		Intent hall = shadowOf(result).getNextStartedActivity();
		assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
		assertTrue((hall.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}

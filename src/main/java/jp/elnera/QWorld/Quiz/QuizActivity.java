/*
 * Shows one multiple-choice question of a hall, with one Activity instance per question. The
 * intent's hall_id and quiz_index select the question through QuizData, and QuizView stacks a
 * navigation bar, the question header, the question body and four answer rows. Tapping an answer
 * saves the choice, plays a sound and lays a ResultView over the screen. Tapping that overlay's
 * backdrop starts another QuizActivity with quiz_index + 1, or ResultActivity after the last
 * question. The SoundPool exists only between onResume and onPause.
 */
package jp.elnera.QWorld.Quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.General.ResizeTextView;
import jp.elnera.QWorld.Hall.HallData;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;
import jp.elnera.QWorld.Result.ResultActivity;

public class QuizActivity extends Activity {
	QuizView mainView;
	FrameLayout fl_topView;
	ResultView resultView;
	/**
	 * Read from the launching intent in the QuizView constructor and forwarded unchanged to
	 * whichever screen comes next.
	 */
	int hall_id;
	/**
	 * Zero-based position of this question among the hall's matching rows. QuizData uses it as the
	 * query OFFSET, and 0 marks the first question of a run.
	 */
	int quiz_index;
	/**
	 * One-based number for the header; quiz_index 2 shows as question 3.
	 */
	int q_index;
	/**
	 * Rebuilt in every onResume and released in every onPause; goodSound and badSound are load ids
	 * within the current pool only.
	 */
	SoundPool sPool;
	int goodSound;
	int badSound;
	
	/**
	 * Holds this instance. getResultView builds its overlay with this context.
	 */
	Context me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The QuizView constructor reads the intent and assigns fl_topView, which onResume and the
		// answer listeners rely on.
		mainView = new QuizView(this);

		this.setContentView(mainView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		sPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		goodSound = sPool.load(getApplicationContext(), R.raw.good, 0);
		badSound = sPool.load(getApplicationContext(), R.raw.bad, 0);
		
		// This Activity is not finished when it starts the next screen, so when the user comes
		// back the old overlay would still cover the question. Removing it lets them answer again.
		if(fl_topView != null && resultView != null)
			fl_topView.removeView(resultView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		sPool.release();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of BACK is swallowed; every other key and action still goes to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
			// 戻るキー無効
			case KeyEvent.KEYCODE_BACK:
				return true;

			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Declared as an inner class so it can assign the Activity's fields and call getIntent and
	 * finish directly.
	 */
	public class QuizView extends FrameLayout {
		QuizData quizData;
		HallData hallData;

		public QuizView(Context context) {
			super(context);

			this.setBackgroundColor(Color.BLACK);
			
			Intent intent = getIntent();
			hall_id = intent.getIntExtra("hall_id", 0);
			quiz_index = intent.getIntExtra("quiz_index", 0);
			q_index = quiz_index + 1;

			// Only the first question stamps the start time. Later questions reuse it, so QuizData
			// filters every question of a run against the same moment.
			if(quiz_index == 0) {
				// StartTimeの記録
				SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
				editor.putString(Const.kPreferences_QuizStartTime, Const.getRealTimeString());
				editor.commit();
			}

			if(hall_id > 0) {
				hallData = new HallData(hall_id);
				quizData = new QuizData(hall_id, quiz_index);
			}

			// Spans the whole terminal and is the parent that ResultView overlays are added to and
			// removed from.
			fl_topView = new FrameLayout(context);
			fl_topView.setLayoutParams(new FrameLayout.LayoutParams(
					MainActivity.terminalWidth,
					MainActivity.terminalHeight,
					Gravity.CENTER));

			FrameLayout fl_navigationView = new FrameLayout(context);
			fl_navigationView.setBackgroundResource(R.drawable.bar_top);
			fl_navigationView.setLayoutParams(
					new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							Const.getRatioValue(Const.kNavigationBarHeight)));

			FrameLayout.LayoutParams flp_back = new FrameLayout.LayoutParams(
					Const.getRatioValue(176.0),
					Const.getRatioValue(108.0),
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
			flp_back.setMargins(Const.getRatioValue(16.0), 0, 0, 0);
			View backButton = new View(context);
			backButton.setBackgroundResource(R.drawable.bt_back);
			backButton.setLayoutParams(flp_back);

			fl_navigationView.addView(backButton);
			
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Const.getRatioValue(108.0),
					Gravity.CENTER);
			
			ResizeTextView titleView = new ResizeTextView(context);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(hallData.getName());
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60.0));
			titleView.setTextColor(Color.argb(255, 70, 70, 70));
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setLayoutParams(flp_title);

			fl_navigationView.addView(titleView);

			fl_topView.addView(fl_navigationView);
			
			FrameLayout fl_mainView = new FrameLayout(context);
			fl_mainView.setBackgroundColor(Color.WHITE);
			
			// The height is the terminal height minus the navigation bar, and BOTTOM gravity
			// places this area directly under the bar.
			FrameLayout.LayoutParams flp_main = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					MainActivity.terminalHeight - Const.getRatioValue(Const.kNavigationBarHeight), 
					Gravity.BOTTOM);
			fl_mainView.setLayoutParams(flp_main);

			// Children stack top to bottom in the order they are added: question header, model
			// bar, question body, answer header, then the four answer rows.
			LinearLayout ll_mainView = new LinearLayout(context);
			ll_mainView.setOrientation(LinearLayout.VERTICAL);
			ll_mainView.setLayoutParams(
					new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			fl_mainView.addView(ll_mainView);

			FrameLayout.LayoutParams flp_q_header = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Const.getRatioValue(84.0),
					Gravity.TOP);
			
			TextView qHeaderView = new TextView(context);
			qHeaderView.setBackgroundResource(R.drawable.bar_title);
			qHeaderView.setGravity(Gravity.CENTER);
			// For example, quiz_index 0 with quiz_count 5 reads 問題 1/5.
			qHeaderView.setText("問題 " + q_index + "/" + quizData.quiz_count);
			qHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50.0));
			qHeaderView.setTextColor(Color.WHITE);
			qHeaderView.setTypeface(Typeface.DEFAULT_BOLD); 
			qHeaderView.setLayoutParams(flp_q_header);
			ll_mainView.addView(qHeaderView);
			
			FrameLayout.LayoutParams flp_q_model = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Const.getRatioValue(84.0),
					Gravity.TOP);
			
			TextView modelView = new TextView(context);
			modelView.setBackgroundResource(R.drawable.bar_top);
			modelView.setGravity(Gravity.CENTER);
			modelView.setText(quizData.quiz_model);
			modelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50.0));
			modelView.setTextColor(Color.BLACK);
			modelView.setTypeface(Typeface.DEFAULT_BOLD); 
			modelView.setLayoutParams(flp_q_model);
			ll_mainView.addView(modelView);

			// A fixed Const.getRatioValue(1077.0) is subtracted from the terminal height, so only
			// the question body absorbs differences in screen height. The same value goes to
			// QuestionCell for its TextView.
			int qHeight = MainActivity.terminalHeight - Const.getRatioValue(1077.0);
						 
			FrameLayout.LayoutParams flp_qView = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					qHeight,
					Gravity.TOP | Gravity.LEFT);
			// Stored questions mark line breaks with <br>, and a plain String passed to setText is
			// not parsed as HTML.
			String question = quizData.question.replaceAll("<br>", "\n");
			QuestionCell qCell = new QuestionCell(context, question, qHeight);
			qCell.setLayoutParams(flp_qView);
			ll_mainView.addView(qCell);

			FrameLayout.LayoutParams flp_a_header = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Const.getRatioValue(84.0),
					Gravity.TOP);
			
			TextView aHeaderView = new TextView(context);
			aHeaderView.setBackgroundResource(R.drawable.bar_title);
			aHeaderView.setGravity(Gravity.CENTER);
			aHeaderView.setText("選択して下さい");
			aHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50.0));
			aHeaderView.setTextColor(Color.WHITE);
			aHeaderView.setTypeface(Typeface.DEFAULT_BOLD); 
			aHeaderView.setLayoutParams(flp_a_header);
			ll_mainView.addView(aHeaderView);

			// All four rows repeat this pattern and differ only in the choice number 1 to 4 that
			// getResultView compares with quizData.answer.
			AnswerCell a1 = new AnswerCell(context, "１．" + quizData.answer1);
			ll_mainView.addView(a1);
			a1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops any earlier overlay first, so repeated taps do not stack overlays and
					// resultView always points at the one on screen.
					if(resultView != null)
						fl_topView.removeView(resultView);
					
					// This call also writes the choice to the database, so a later tap overwrites
					// the stored choice.
					resultView = getResultView(quizData, 1, quiz_index);
					fl_topView.addView(resultView);
					
					resultView.baseView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							resultView.setClickable(false);
							
							if(hasNextQuiz(quizData, quiz_index)) {
								// The new question is pushed on top while this instance stays on
								// the back stack beneath it.
								Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
								intent.putExtra("hall_id", hall_id);
								intent.putExtra("quiz_index", quiz_index + 1);
								startActivity(intent);
							}
							else {
								// Only hall_id is passed on; each question's choice was already
								// saved by setChoice.
								Intent intent = new Intent(QuizActivity.this, ResultActivity.class);
								intent.putExtra("hall_id", hall_id);
								startActivity(intent);
							}
						}
					});
				}
			});
			
			AnswerCell a2 = new AnswerCell(context, "２．" + quizData.answer2);
			ll_mainView.addView(a2);
			a2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(resultView != null)
						fl_topView.removeView(resultView);
					
					resultView = getResultView(quizData, 2, quiz_index);
					fl_topView.addView(resultView);
					
					resultView.baseView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							resultView.setClickable(false);
							
							if(hasNextQuiz(quizData, quiz_index)) {
								Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
								intent.putExtra("hall_id", hall_id);
								intent.putExtra("quiz_index", quiz_index + 1);
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(QuizActivity.this, ResultActivity.class);
								intent.putExtra("hall_id", hall_id);
								startActivity(intent);
							}
						}
					});
				}
			});
			
			AnswerCell a3 = new AnswerCell(context, "３．" + quizData.answer3);
			ll_mainView.addView(a3);
			a3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(resultView != null)
						fl_topView.removeView(resultView);
					
					resultView = getResultView(quizData, 3, quiz_index);
					fl_topView.addView(resultView);
					
					resultView.baseView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							resultView.setClickable(false);
							
							if(hasNextQuiz(quizData, quiz_index)) {
								Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
								intent.putExtra("hall_id", hall_id);
								intent.putExtra("quiz_index", quiz_index + 1);
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(QuizActivity.this, ResultActivity.class);
								intent.putExtra("hall_id", hall_id);
								startActivity(intent);
							}
						}
					});
				}
			});

			AnswerCell a4 = new AnswerCell(context, "４．" + quizData.answer4);
			ll_mainView.addView(a4);
			a4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(resultView != null)
						fl_topView.removeView(resultView);
					
					resultView = getResultView(quizData, 4, quiz_index);
					fl_topView.addView(resultView);
					
					resultView.baseView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							resultView.setClickable(false);

							if(hasNextQuiz(quizData, quiz_index)) {
								Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
								intent.putExtra("hall_id", hall_id);
								intent.putExtra("quiz_index", quiz_index + 1);
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(QuizActivity.this, ResultActivity.class);
								intent.putExtra("hall_id", hall_id);
								startActivity(intent);
							}
						}
					});
				}
			});
			
			fl_topView.addView(fl_mainView);

			addView(fl_topView);
		}
	}	

	/**
	 * Saves the choice, then plays the matching sound and builds the correct or miss overlay,
	 * using me as its context. The caller attaches the overlay.
	 */
	private ResultView getResultView(QuizData quizData, int choice, int quiz_index) {
		quizData.setChoice(choice);

		ResultView view;
		if(isCorrect(quizData, choice)) {
			sPool.play(goodSound, 1.0f, 1.0f, 0, 0, 1.0f);
			view = new ResultView(me, true);
		}
		else {
			sPool.play(badSound, 1.0f, 1.0f, 0, 0, 1.0f);
			view = new ResultView(me, false);
		}
		
		return view;
	}

	private Boolean isCorrect(QuizData quizData, int choice) {
		return quizData.answer == choice;
	}
	
	/**
	 * For quiz_count 5: quiz_index 3 gives 4 < 5, so a next question follows; quiz_index 4 gives 5
	 * < 5, which is false, so ResultActivity follows.
	 */
	private Boolean hasNextQuiz(QuizData quizData, int quiz_index) {
		return (quiz_index + 1) < quizData.quiz_count;
	}
}

/*
 * Full-screen overlay shown after an answer: a half-transparent black backdrop with a correct or
 * miss image centred on it. Half a second later a large 次へ label is added below the image.
 * QuizActivity gives baseView the click listener that moves on.
 */
package jp.elnera.QWorld.Quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.General.ResizeTextView;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

public class ResultView extends FrameLayout {
	View baseView;
	/**
	 * Lets the delayed Runnable reach this view for its context and to add the label.
	 */
	FrameLayout me = this;

	public ResultView(Context context, Boolean isCorrect) {
		super(context);

		FrameLayout.LayoutParams flp_bg = new FrameLayout.LayoutParams(
				MainActivity.terminalWidth,
				MainActivity.terminalHeight,
				Gravity.CENTER);

		baseView = new View(context);
		baseView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		baseView.setLayoutParams(flp_bg);
		this.addView(baseView);

		FrameLayout.LayoutParams flp_img = new FrameLayout.LayoutParams(
				Const.getRatioValue(642.0),
				Const.getRatioValue(642.0),
				Gravity.CENTER);

		View imgView = new View(context);
		if(isCorrect)
			imgView.setBackgroundResource(R.drawable.answer_ok);
		else
			imgView.setBackgroundResource(R.drawable.answer_miss);
		imgView.setLayoutParams(flp_img);
		this.addView(imgView);

		// 少し遅れて「次へ」を表示する
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams flp_next = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						Const.getRatioValue(150.0),
						Gravity.CENTER);
				// With CENTER gravity the top margin shifts the label down from the centred
				// position. Its centre then sits 450 below the screen centre and its top edge at
				// 450 − 75 = 375, clear of the 642-tall image, whose bottom is at 321.
				flp_next.setMargins(0, Const.getRatioValue(450.0), 0, 0);

				ResizeTextView titleView = new ResizeTextView(me.getContext());
				titleView.setSingleLine(true);
				titleView.setGravity(Gravity.CENTER);
				titleView.setText("次へ");
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(120.0));
				titleView.setTextColor(Color.WHITE);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setLayoutParams(flp_next);

				me.addView(titleView);
			}
		};
		handler.postDelayed(r, 500L);
	}
}

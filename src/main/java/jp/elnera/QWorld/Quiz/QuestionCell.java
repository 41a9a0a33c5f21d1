/*
 * Builds the white panel that shows the question text: a bold TextView of fixed width, centred
 * horizontally and padded on every side, whose height the caller supplies.
 */
package jp.elnera.QWorld.Quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;

public class QuestionCell extends FrameLayout {
	/**
	 * QuizActivity passes h as its leftover screen height, so this panel grows or shrinks with the
	 * device while the text size stays fixed.
	 */
	public QuestionCell(Context context, String question, int h) {
		super(context);

		this.setBackgroundColor(Color.WHITE);

		FrameLayout.LayoutParams flp_textView = new FrameLayout.LayoutParams(
				Const.getRatioValue(1016.0),
				h,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		TextView textView = new TextView(context);
		textView.setPadding(
				Const.getRatioValue(32.0),
				Const.getRatioValue(10.0),
				Const.getRatioValue(32.0),
				Const.getRatioValue(10.0));
		textView.setLayoutParams(flp_textView);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50.0));
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.DEFAULT_BOLD); 
		textView.setText(question);

		this.addView(textView);
	}
}

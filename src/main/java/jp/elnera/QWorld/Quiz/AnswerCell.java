/*
 * Builds one white answer row: a bold black label inset from the left and vertically centred, with
 * a thin grey rule along the bottom that separates it from the next row.
 */
package jp.elnera.QWorld.Quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;

public class AnswerCell extends FrameLayout {
	public AnswerCell(Context context, String answer) {
		super(context);

		this.setBackgroundColor(Color.WHITE);

		// The text box has a fixed width and height. QuizActivity adds the row without layout
		// params of its own, so the row takes its height from this box rather than from the
		// answer's length.
		FrameLayout.LayoutParams flp_textView = new FrameLayout.LayoutParams(
				Const.getRatioValue(1016.0), 
				Const.getRatioValue(169.0), 
				Gravity.TOP | Gravity.LEFT);
		flp_textView.setMargins(Const.getRatioValue(32.0), 0, 0, 0);

		TextView textView = new TextView(context);
		textView.setLayoutParams(flp_textView);
		textView.setText(answer);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50.0));
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.DEFAULT_BOLD); 
		textView.setGravity(Gravity.CENTER_VERTICAL);

		this.addView(textView);
		
		FrameLayout.LayoutParams flp_line = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				Const.getRatioValue(2.0), 
				Gravity.BOTTOM);

		View lineView = new View(context);
		lineView.setBackgroundColor(Color.argb(255, 193, 193, 193));
		lineView.setLayoutParams(flp_line);
		this.addView(lineView);
	}
}

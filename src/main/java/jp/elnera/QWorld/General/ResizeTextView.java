/*
 * Shrinks the text of a TextView on every layout until the whole string, measured as a single
 * line, fits the content area. It steps down one pixel at a time and stops at a floor of 10
 * pixels. Because each pass starts from the size the previous pass set, the size only ever goes
 * down.
 */
package jp.elnera.QWorld.General;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * @class　ResizeTextView
 * 自動サイズ調整のテキスト
 */

public class ResizeTextView extends TextView {
	
	final int kMIN_TEXT_SIZE = 10;

	public ResizeTextView(Context context) {
		super(context);
	}

	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int viewHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		int viewWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float textSize = getTextSize();

		// A copy of the view's own paint, so the typeface (bold, say) is measured too.
		Paint paint = new Paint(getPaint());
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is taken from the top of the tallest glyph down to the descent below the
		// baseline.
		float textHeight = Math.abs(fm.top) + Math.abs(fm.descent);
		float textWidth = paint.measureText(getText().toString());
		while ((viewWidth < textWidth) | (viewHeight < textHeight)) {
			// Stops at the floor even if the text still overflows.
			if (kMIN_TEXT_SIZE >= textSize) {
				textSize = kMIN_TEXT_SIZE;
				break;
			}
			textSize--;
			paint.setTextSize(textSize);
			fm = paint.getFontMetrics();
			textHeight = Math.abs(fm.top) + Math.abs(fm.descent);
			textWidth = paint.measureText(getText().toString());
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}

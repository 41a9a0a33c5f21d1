/*
 * Provides the white rows used on the hall screens. One constructor shows a single bold text
 * block. The other shows a coloured label beside a value, with a grey divider at the bottom. All
 * sizes pass through Const.getRatioValue, so they scale with the device the same way as the
 * surrounding screens.
 */
package jp.elnera.QWorld.Hall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;

public class HallCell  extends FrameLayout {
	
	public HallCell(Context context, String text) {
		super(context);
		
		// 背景
		this.setBackgroundColor(Color.WHITE);
		
		// The 32-unit margins on each side plus the 1016 width make 1080 units across. The height
		// follows the text, so long news wraps and grows the cell.
		FrameLayout.LayoutParams flp_textView = new FrameLayout.LayoutParams(
				Const.getRatioValue(1016),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP|Gravity.LEFT);
		flp_textView.setMargins(Const.getRatioValue(32), Const.getRatioValue(10),
				Const.getRatioValue(32), Const.getRatioValue(10));
		TextView textView = new TextView(context);
		textView.setLayoutParams(flp_textView);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
		textView.setTextColor(Color.argb(0xff, 0x46, 0x46, 0x46));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		this.addView(textView);
	}
	
	public HallCell(Context context, String title, String text) {
		super(context);
		
		// 背景
		this.setBackgroundColor(Color.WHITE);
		// Keeps short rows at a common height; a multi-line value grows the row past it.
		this.setMinimumHeight(Const.getRatioValue(169));
		
		FrameLayout.LayoutParams flp_titleView = new FrameLayout.LayoutParams(
				Const.getRatioValue(256),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL|Gravity.LEFT);
		flp_titleView.setMargins(Const.getRatioValue(32), 0, 0, 0);
		TextView titleView = new TextView(context);
		titleView.setLayoutParams(flp_titleView);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
		titleView.setTextColor(Color.argb(0xff, 0x00, 0x75, 0xff));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		this.addView(titleView);
		
		FrameLayout.LayoutParams flp_textView = new FrameLayout.LayoutParams(
				Const.getRatioValue(696),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL|Gravity.LEFT);
		// The value column spans 352 to 1048, leaving a 64-unit gap after the label, which runs
		// from 32 to 288.
		flp_textView.setMargins(Const.getRatioValue(352), 0, 0, 0);
		TextView textView = new TextView(context);
		// Vertical padding keeps multi-line values clear of the row edges and the divider.
		textView.setPadding(0, Const.getRatioValue(16), 0, Const.getRatioValue(16));
		textView.setLayoutParams(flp_textView);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
		textView.setTextColor(Color.argb(0xff, 0x46, 0x46, 0x46));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		this.addView(textView);
		
		// Added last so it draws over the texts along the bottom edge, separating stacked rows.
		FrameLayout.LayoutParams flp_line = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				Const.getRatioValue(2),
				Gravity.BOTTOM);
		View lineView = new View(context);
		lineView.setBackgroundColor(Color.argb(0xff, 0xc1, 0xc1, 0xc1));
		lineView.setLayoutParams(flp_line);
		this.addView(lineView);
	}
}

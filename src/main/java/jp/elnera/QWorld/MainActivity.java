/*
 * Fits a fixed design box into the window and keeps its geometry, the default preferences and a
 * writable database in static fields for the rest of the app. It then shows a two-button menu and
 * starts a data update over it. onCreate must set terminalWidth, terminalHeight and ratio before
 * MenuView is built, since every size in the menu is derived from them. The first-activation flag
 * is written only when the update reports success.
 */
package jp.elnera.QWorld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

import jp.elnera.QWorld.Event.EventActivity;
import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.General.DatabaseOpenHelper;
import jp.elnera.QWorld.Map.QuizMapActivity;

/**
 * Launcher. Sizes the design box, opens the preferences and the database, shows the menu and
 * updates the data; the loading and retry dialogs keep the menu out of reach until it has loaded.
 */
public class MainActivity extends Activity {
	/**
	 * Screen pixels per design unit; MainActivityTest expects it to equal terminalWidth / 1080
	 * within 0.0001.
	 */
	public static float ratio;
	/**
	 * Pixel size of the centred design box; each side is at most the window's.
	 */
	public static int terminalWidth;
	public static int terminalHeight;
	/**
	 * Set in onCreate and read by other classes; ConstTest assigns sharedPreferences itself
	 * because it starts no activity.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Opened on each onCreate and not closed here; LoadingViewTest queries and edits the update
	 * tables through it.
	 */
	public static SQLiteDatabase db;

	MenuView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The largest kApplicationWidth x kApplicationHeight box that fits the window.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		terminalWidth = metrics.widthPixels;
		// Tries full width first: for a window 1080 px wide the height becomes 1080 ×
		// kApplicationHeight / kApplicationWidth. Only if that exceeds the window's height is the
		// height clamped and the width derived from it instead, so the box keeps its proportions
		// either way.
		terminalHeight = (int) (terminalWidth * Const.kApplicationHeight / Const.kApplicationWidth);
		if (terminalHeight > metrics.heightPixels) {
			terminalHeight = metrics.heightPixels;
			terminalWidth = (int) (terminalHeight * Const.kApplicationWidth / Const.kApplicationHeight);
		}
		// Both sides follow the same proportion, so the width alone gives the scale.
		ratio = terminalWidth / Const.kApplicationWidth;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The contains check keeps one random id per install, so a later launch never replaces it;
		// commit() returns once the write is stored.
		if (!sharedPreferences.contains(Const.kPreferences_UUID)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Const.kPreferences_UUID, UUID.randomUUID().toString());
			editor.commit();
		}
		db = new DatabaseOpenHelper(this).getWritableDatabase();

		// The menu becomes the content before the update starts, so the loading and retry dialogs
		// draw over it.
		menuView = new MenuView(this);
		setContentView(menuView);

		LoadingView loadingView = new LoadingView(this);
		loadingView.setOnLoadingFinishListener(new LoadingView.OnLoadingFinishListener() {
			@Override
			public void onLoadingFinish(boolean success) {
				// A failed update leaves the flag as it was; LoadingViewTest expects the retry
				// dialog to offer its negative button only after a load that stored it.
				if (success) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(Const.kPreferences_FirstActivationFlag, true);
					editor.commit();
				}
			}
		});
		// Called after the listener is registered, so a finish reported at any point of the update
		// reaches it.
		loadingView.updateData();
	}

	/**
	 * Black full-window frame with the design box centred in it, so any space the box leaves shows
	 * as black bars. Child sizes are design units passed through Const.getRatioValue.
	 */
	public class MenuView extends FrameLayout {

		public MenuView(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);

			FrameLayout fl_topView = new FrameLayout(context);
			fl_topView.setBackgroundColor(Color.argb(0xff, 0xe5, 0xe5, 0xe5));
			fl_topView.setLayoutParams(new FrameLayout.LayoutParams(
					terminalWidth, terminalHeight, Gravity.CENTER));

			// ナビゲーションバー
			TextView titleView = new TextView(context);
			titleView.setBackgroundResource(R.drawable.bar_top);
			titleView.setGravity(Gravity.CENTER);
			titleView.setText("Q-WORLD");
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
			titleView.setTextColor(Color.argb(0xff, 0x46, 0x46, 0x46));
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(Const.kNavigationBarHeight), Gravity.TOP));
			fl_topView.addView(titleView);

			// Tops are design units from the box's top. With the 182-unit button height the first
			// spans 400–582 and the second 700–882, leaving 118 units between them.
			addMenuButton(fl_topView, "クイズを探す", 400, QuizMapActivity.class);
			addMenuButton(fl_topView, "Q-WORLD ブログ", 700, EventActivity.class);

			addView(fl_topView);
		}

		/**
		 * Adds a 676 × 182 design-unit tappable text, centred horizontally at the given top
		 * margin. Tapping it starts the given activity with an intent that carries no extras.
		 */
		private void addMenuButton(FrameLayout parent, String title, int top, final Class<?> activity) {
			FrameLayout.LayoutParams flp_button = new FrameLayout.LayoutParams(
					Const.getRatioValue(676), Const.getRatioValue(182),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			flp_button.setMargins(0, Const.getRatioValue(top), 0, 0);
			TextView button = new TextView(getContext());
			button.setBackgroundResource(R.drawable.bar_title);
			button.setGravity(Gravity.CENTER);
			button.setText(title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
			button.setTextColor(Color.WHITE);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setLayoutParams(flp_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, activity));
				}
			});
			parent.addView(button);
		}
	}
}

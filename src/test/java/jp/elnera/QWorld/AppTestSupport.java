package jp.elnera.QWorld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.elnera.QWorld.Map.QuizMapActivity;

/** Starts the app as a user does and finds what its screens show. */
public class AppTestSupport {

	/** Starts MainActivity and waits until its data update has ended. */
	public static MainActivity startApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoading();
		return activity;
	}

	/** Starts the app, opens the quiz map and taps the hall's pin twice: the intent that opens the hall. */
	public static Intent hallFromMap(String hallName) {
		startApp();
		QuizMapActivity map = Robolectric.buildActivity(QuizMapActivity.class).setup().get();
		TextView pin = findText(((SupportMapFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getView(), hallName);
		pin.performClick();
		pin.performClick();
		return shadowOf(map).getNextStartedActivity();
	}

	/** Waits until no loading dialog shows. */
	public static void waitForLoading() {
		long end = System.nanoTime() + 20_000_000_000L;
		while (loadingShows() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean loadingShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
		}
		return false;
	}

	/** The first view under root, in drawing order, that shows the text. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text);
	}

	/** The first view under root whose background is the drawable resource. */
	public static View findBackground(View root, int drawable) {
		if (root.getBackground() != null && shadowOf(root.getBackground()).getCreatedFromResId() == drawable) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findBackground(group.getChildAt(i), drawable);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first view under root of the type. */
	public static <T extends View> T findType(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findType(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static View findBackground(Activity activity, int drawable) {
		return findBackground(activity.getWindow().getDecorView(), drawable);
	}
}

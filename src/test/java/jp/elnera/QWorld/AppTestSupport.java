/*
 * Shared helpers for the tests. startApp and hallFromMap drive the real launch and map screens,
 * and waitForLoading pumps the main looper while a progress dialog is up. The find methods search
 * a view tree depth-first with a predicate and return null when nothing matches. Tests rely on
 * startApp having filled MainActivity's static database and preferences before they build other
 * activities.
 */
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

import java.util.function.Predicate;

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
		// Started first so the update has filled MainActivity's database and statics before the
		// map is built.
		startApp();
		QuizMapActivity map = Robolectric.buildActivity(QuizMapActivity.class).setup().get();
		TextView pin = findText(((SupportMapFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getView(), hallName);
		pin.performClick();
		pin.performClick();
		// The intent the map recorded for its next start, or null if the taps started nothing.
		return shadowOf(map).getNextStartedActivity();
	}

	/** Waits until no loading dialog shows. */
	public static void waitForLoading() {
		// A 20-second cap (20,000,000,000 ns); on timeout the method returns without failing, so
		// the caller's asserts report the problem.
		long end = System.nanoTime() + 20_000_000_000L;
		while (loadingShows() && System.nanoTime() < end) {
			// Runs callbacks the update posted to the main thread; the yield lets other threads
			// progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean loadingShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only progress dialogs count, so a retry AlertDialog ends the wait.
			if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
		}
		return false;
	}

	/** The first view under root, in drawing order, that is wanted. */
	public static View find(View root, Predicate<View> wanted) {
		// Checks root before its children, so a matching parent wins over a matching child.
		if (wanted.test(root)) return root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), wanted);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static TextView findText(View root, String text) {
		// Matches the whole text exactly; the result is null when no view matches.
		return (TextView) find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
	}

	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text);
	}

	public static <T extends View> T findType(View root, Class<T> type) {
		// type.cast passes null through, so a missing view yields null rather than an exception.
		return type.cast(find(root, type::isInstance));
	}

	/** The first view whose background is the drawable resource. */
	public static View findBackground(View root, int drawable) {
		// Compares the resource id Robolectric records for a drawable created from resources;
		// views without a background are skipped.
		return find(root, view -> view.getBackground() != null
				&& shadowOf(view.getBackground()).getCreatedFromResId() == drawable);
	}

	public static View findBackground(Activity activity, int drawable) {
		return findBackground(activity.getWindow().getDecorView(), drawable);
	}
}

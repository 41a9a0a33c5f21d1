/*
 * Launches the app once under Robolectric with native graphics on a 360×640 dp xxhdpi screen and
 * waits for the data update. It then dumps whatever is on screen as text lines on standard output
 * and as a PNG at target/start.png, relative to the working directory.
 */
package jp.elnera.QWorld;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, in Robolectric, its host: runs MainActivity against the data server stand-in
 * (surefire starts it, and the JVM's proxy settings point the app at it), lets the loading finish,
 * prints the texts on the screen and writes a picture of it to target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// setup() runs the full create, start and resume path, so the update begins here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitForLoading();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// If the last dialog is still up, for example the retry dialog after a failed download,
		// its window is what the user sees, so it is captured instead of the activity's.
		View screen = dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		printTexts(screen);

		// Sized from the laid-out view; native graphics mode makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the screen: target/start.png");
	}

	/**
	 * Walks depth-first in child order. A view that is not VISIBLE is skipped together with all
	 * its children, and empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}

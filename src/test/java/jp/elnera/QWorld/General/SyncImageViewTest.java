package jp.elnera.QWorld.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jp.elnera.QWorld.AppTestSupport;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class SyncImageViewTest {

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Bitmap bitmap(SyncImageView view) {
		return ((BitmapDrawable) view.imageView.getDrawable()).getBitmap();
	}

	@Test
	public void downloadsOnceShowsItScaledAndTheDummyOnFailure() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		File source = File.createTempFile("hall", ".png");
		ImageIO.write(new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB), "png", source);
		String url = source.toURI().toString();

		final SyncImageView view = new SyncImageView(activity);
		view.loadImage(url, "/images/hall.png", R.drawable.result_miss);
		waitFor(() -> bitmap(view) != null);
		assertTrue(new File(activity.getFilesDir(), "images/hall.png").exists());
		int width = bitmap(view).getWidth();
		assertTrue(String.valueOf(width), width > 0 && width < 1600);

		assertTrue(source.delete());
		SyncImageView saved = new SyncImageView(activity);
		saved.loadImage(url, "/images/hall.png", R.drawable.result_miss);
		assertEquals(SyncImageView.kConnectionState_Succeed, saved.connectionState);
		assertEquals(width, bitmap(saved).getWidth());

		final SyncImageView failed = new SyncImageView(activity);
		failed.loadImage(url, "/images/other.png", R.drawable.result_miss);
		waitFor(() -> failed.connectionState == SyncImageView.kConnectionState_Failed);
		assertEquals(SyncImageView.kConnectionState_Failed, failed.connectionState);
		assertEquals(R.drawable.result_miss, shadowOf(failed.imageView.getDrawable()).getCreatedFromResId());
	}
}

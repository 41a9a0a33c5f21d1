/*
 * Drives SyncImageView.loadImage(url, save path, dummy resource) against a file URL and a local
 * HttpServer. A download must be written under the app's files directory, shown scaled down,
 * reused from disk later and replaced by the dummy on failure. The second test checks that
 * concurrent downloads land in their own files, that the later request decides what is shown, and
 * that a download cut short leaves no file. Both tests read the view's connectionState and
 * imageView fields directly.
 */
package jp.elnera.QWorld.General;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jp.elnera.QWorld.AppTestSupport;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class SyncImageViewTest {

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, idling the main looper on each pass so
	 * posted results reach the view. A timeout returns quietly and the next assert fails instead.
	 */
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
		// A 1600 × 900 PNG, wider than the view keeps, served through a file URL.
		Files.write(source.toPath(), png(1600, 900));
		String url = source.toURI().toString();

		final SyncImageView view = new SyncImageView(activity);
		view.loadImage(url, "/images/hall.png", R.drawable.result_miss);
		waitFor(() -> bitmap(view) != null);
		// The save path is resolved under getFilesDir, leading slash included.
		assertTrue(new File(activity.getFilesDir(), "images/hall.png").exists());
		int width = bitmap(view).getWidth();
		assertTrue(String.valueOf(width), width > 0 && width < 1600);

		// With the source gone, the second view can only get the image from the saved file. It is
		// expected to do so within loadImage itself, since the state is Succeed without any
		// waiting.
		assertTrue(source.delete());
		SyncImageView saved = new SyncImageView(activity);
		saved.loadImage(url, "/images/hall.png", R.drawable.result_miss);
		assertEquals(SyncImageView.kConnectionState_Succeed, saved.connectionState);
		assertEquals(width, bitmap(saved).getWidth());

		final SyncImageView failed = new SyncImageView(activity);
		// A new save path with a missing source must fail and fall back to the dummy drawable.
		failed.loadImage(url, "/images/other.png", R.drawable.result_miss);
		waitFor(() -> failed.connectionState == SyncImageView.kConnectionState_Failed);
		assertEquals(SyncImageView.kConnectionState_Failed, failed.connectionState);
		assertEquals(R.drawable.result_miss, shadowOf(failed.imageView.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Encodes a blank RGB image of the given size; only its dimensions matter.
	 */
	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Sends the first length bytes of the body, then drops the connection if that is not all of it. */
	private static void send(HttpExchange exchange, byte[] body, int length) throws IOException {
		// Length 0 selects chunked transfer, so the body's end is marked only by exchange.close().
		// Throwing before that leaves the client with a stream that breaks off.
		exchange.sendResponseHeaders(200, 0);
		exchange.getResponseBody().write(body, 0, length);
		exchange.getResponseBody().flush();
		if (length < body.length) throw new IOException("connection lost");
		exchange.close();
	}

	@Test
	public void eachDownloadKeepsItsOwnNameAndACutOneLeavesNoFile() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		byte[] wide = png(1000, 100), tall = png(100, 1000);
		CountDownLatch tallSent = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pooled executor lets /tall run while /wide blocks. On a single thread, /wide would
		// wait for a latch that /tall could never release.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/wide", exchange -> {
			try {
				// Holds the wide reply until the tall one has been sent, so the first request
				// finishes last.
				tallSent.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			send(exchange, wide, wide.length);
		});
		server.createContext("/tall", exchange -> {
			send(exchange, tall, tall.length);
			tallSent.countDown();
		});
		server.createContext("/cut", exchange -> send(exchange, wide, wide.length / 2));
		server.start();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			final SyncImageView view = new SyncImageView(activity);
			// Two requests on the same view with different save paths; the later one is answered
			// first.
			view.loadImage(site + "/wide", "/images/wide.png", R.drawable.result_miss);
			view.loadImage(site + "/tall", "/images/tall.png", R.drawable.result_miss);
			File wideFile = new File(activity.getFilesDir(), "images/wide.png");
			File tallFile = new File(activity.getFilesDir(), "images/tall.png");
			// Each file must reach its own reply's full length, so mixed-up names would leave one
			// file holding the other's bytes.
			waitFor(() -> wideFile.length() == wide.length && tallFile.length() == tall.length);
			assertArrayEquals(wide, Files.readAllBytes(wideFile.toPath()));
			assertArrayEquals(tall, Files.readAllBytes(tallFile.toPath()));
			waitFor(() -> bitmap(view) != null);
			// The tall image of the later request must be the one shown, even though the wide
			// reply arrived after it.
			assertTrue(bitmap(view).getHeight() > bitmap(view).getWidth());

			final SyncImageView cut = new SyncImageView(activity);
			// Serves half of the wide PNG and then breaks the connection.
			cut.loadImage(site + "/cut", "/images/cut.png", R.drawable.result_miss);
			File cutFile = new File(activity.getFilesDir(), "images/cut.png");
			// Waits for both the failure and the removal of the partial file.
			waitFor(() -> cut.connectionState == SyncImageView.kConnectionState_Failed && !cutFile.exists());
			assertEquals(SyncImageView.kConnectionState_Failed, cut.connectionState);
			assertFalse(cutFile.exists());
		} finally {
			// Stopped with no delay so the port and threads are released even when an assert
			// fails.
			server.stop(0);
		}
	}
}

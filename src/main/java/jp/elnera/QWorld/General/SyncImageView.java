/*
 * Shows an image from a URL inside a frame, with a gray background and a small spinner while it
 * loads. loadImage uses the file already saved under the app's files folder when there is one;
 * otherwise it starts a DownloadThread. That thread copies the URL into the file and posts the
 * decoded bitmap, or the dummy resource on failure, back through a Handler. The Handler is created
 * in the constructor, so the view must be built on the UI thread for those posts to reach it.
 * connectionState moves from preparation to succeed or failed.
 */
package jp.elnera.QWorld.General;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 画像を非同期で読込むView
 * 
 */
public class SyncImageView extends FrameLayout {
	public ImageView imageView;
	ProgressBar loadingProgressBar;
	public static final int kConnectionState_Preparation = 0;
	public static final int kConnectionState_Succeed = 1;
	public static final int kConnectionState_Failed = 2;

	private Handler handler;
	private DownloadThread downloadThread;

	public String imageUrl;
	public String imageFileName;
	public int dummyResource;
	/**
	 * Holds one of the kConnectionState_ values; it is written both on the UI thread and on the
	 * download thread.
	 */
	public int connectionState;

	public SyncImageView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		handler = new Handler();

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(imageView);

		loadingProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		loadingProgressBar.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(loadingProgressBar);
	}

	public View getView() {
		return (this);
	}

	public void loadImage(String imageUrl, String imageFileName, int dummyImage) {
		abort();
		connectionState = kConnectionState_Preparation;

		setBackgroundColor(Color.GRAY);

		// read parameter
		this.imageUrl = imageUrl;
		this.imageFileName = imageFileName;
		dummyResource = dummyImage;

		// No separator is added, so imageFileName must start with '/' to land inside the files
		// folder. getFile and getImage build the same path and must stay in step with this one.
		String downloadPath = getContext().getFilesDir() + imageFileName;

		Const.LOG("SyncImageView", "downloadPath:" + this.imageUrl);
		Const.LOG("SyncImageView", "filePath:" + downloadPath);
		// /////////////////////////////////////////////

		// 画像ファイルがすでにダウンロード済みか調べ、なければ非同期ダウンロード開始
		File file = new File(downloadPath);

		// ダウンロード済みの場合
		if (file.exists()) {
			// A cached file is decoded at once on the calling thread, with no spinner.
			connectionState = kConnectionState_Succeed;
			// UI描画
			imageView.setImageBitmap(getImage());

			setBackgroundColor(Color.argb(0, 0, 0, 0));
		} else {
			// Clears whatever an earlier load showed while the new download runs.
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(0);
			// 各自指定の画像のダウンロードをリクエスト
			requestDownload(this.imageUrl);
		}

	}

	public void abort() {
		loadingProgressBar.setVisibility(View.INVISIBLE);
		if (downloadThread != null) {
			downloadThread = null;
		}
	}

	private void requestDownload(String imageUrl) {
		loadingProgressBar.setVisibility(View.VISIBLE);
		downloadThread = new DownloadThread(imageUrl);
		downloadThread.start();

	}

	private class DownloadThread extends Thread {
		String imageUrl;
		// Kept here, so a later loadImage cannot change the name this download is saved under.
		String imageFileName = SyncImageView.this.imageFileName;

		public DownloadThread(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void run() {
			try {
				// 画像ダウンロード
				boolean flg = getFile(this.imageUrl, this.imageFileName);
				// 画像をUIに表示
				if (flg) {
					setImage();

				}
			} catch (Exception e) {
				// Errors opening the URL or creating the file land here and show the dummy image.
				e.printStackTrace();
				setNoImageWithHandle();
			}
		}
	}

	/**
	 * Runs on the download thread. Failures opening the URL are thrown to the caller, while
	 * failures during the copy delete the partial file, post the dummy image and return false.
	 */
	public boolean getFile(String imageUrl, String imageFileName) throws Exception {
		boolean FLG = true;
		// The state reads as succeeded from the start of the download; only a posted setNoImage
		// moves it to failed.
		connectionState = kConnectionState_Succeed;
		Const.LOG("SyncImageView", "getFile:" + imageUrl);

		// ダウンロード実行
		URL url = new URL(imageUrl);
		InputStream in = url.openStream();

		// データの保存
		File dataFile = new File(getContext().getFilesDir() + imageFileName);
		File parent = dataFile.getParentFile();
		// Creates any folders that imageFileName names, since the path may include subfolders.
		parent.mkdirs();
		// Passing false for append replaces any earlier file of the same name.
		OutputStream out = new FileOutputStream(dataFile, false);
		try {
			int len;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			FLG = false;
			dataFile.delete();
			// ダウンロードスレッドから呼ばれるためUIスレッドで処理
			setNoImageWithHandle();
		} finally {
			// Both streams are closed whether or not the copy succeeded.
			out.close();
			in.close();
		}
		return FLG;
	}

	private void setNoImage() {
		connectionState = kConnectionState_Failed;
		imageView.setImageResource(dummyResource);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		loadingProgressBar.setVisibility(View.INVISIBLE);
	}

	private void setNoImageWithHandle() {
		// Views may only be touched on the UI thread, so the download thread hands the change to
		// the Handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setNoImage();
			}
		});
	}

	private void setImage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(getImage());
				// getView() stands for the outer view here, because this inside the Runnable
				// refers to the Runnable.
				getView().setBackgroundColor(Color.argb(0, 0, 0, 0));
				loadingProgressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	private Bitmap getImage() {
		// 画像読みこみ＆スケール調整
		String downloadPath = getContext().getFilesDir() + imageFileName;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(downloadPath, options);
		// The sample size is the larger of the two per-axis ratios against a 784 by 449 box scaled
		// by getRatioValue, plus one. At ratio 1, a 1600x900 image gives 3 and 3, and a 700x400
		// image gives 1 and 1. BitmapFactory rounds this down to a power of two, so 3 decodes at
		// half size.
		int scaleW = options.outWidth / Const.getRatioValue(784) + 1;
		int scaleH = options.outHeight / Const.getRatioValue(449) + 1;
		int scale = Math.max(scaleW, scaleH);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;

		Bitmap image = BitmapFactory.decodeFile(downloadPath, options);

		return image;
	}

}

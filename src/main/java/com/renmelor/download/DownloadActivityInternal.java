package com.renmelor.download;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.renverel.android.main.ndkActivity.NdkActivity;
import com.renverel.android.tools.AndroidTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The download step: checks free space and Wi-Fi, downloads and unpacks the game data pack for the
 * screen's resolution, and tells the callback when startup may go on. The screens call back into
 * the running flow through getMainActivity().
 */
public class DownloadActivityInternal {
	public static final int STATE_DOWNLOAD = 2;
	public static final int STATE_NO_SPACE = 4;
	public static final int STATE_DOWNLOAD_FAILED = 5;
	public static final int STATE_NO_WIFI = 6;
	public static final int STATE_TEST_MODE = 8;

	/**
	 * Bytes of the unpacked game data, the total ZipInstallerTask counts its progress against.
	 */
	public static final long GAME_DATA_SIZE = 525969708L;

	private static DownloadActivityInternal mainActivity = null;

	private NdkActivity activity;
	private Handler handler = new Handler(Looper.getMainLooper());
	private IDownloadActivity callback = null;
	private AndroidTools tools;
	private String resolution;
	private CustomView currentView = null;

	public static DownloadActivityInternal getMainActivity() {
		return mainActivity;
	}

	public DownloadActivityInternal(NdkActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called on the GL thread, again whenever the GL context is recreated: only the first call
	 * starts the flow.
	 */
	void init(IDownloadActivity callback) {
		if (this.callback != null) {
			return;
		}
		mainActivity = this;
		this.callback = callback;
		tools = new AndroidTools(activity);
		// the pack for the screen in landscape, longer side first
		resolution = Math.max(activity.getWidth(), activity.getHeight()) + "x"
				+ Math.min(activity.getWidth(), activity.getHeight());

		if ("true".equals(Constants.ADC_BUILD_LOCAL)) {
			setState(STATE_TEST_MODE);
		} else if (isSpaceAvailableForDownload() == false) {
			setState(STATE_NO_SPACE);
		} else if (isWifiAvailable()) {
			setState(STATE_DOWNLOAD);
		} else {
			setState(STATE_NO_WIFI);
		}
	}

	/**
	 * Takes down the screen that is up and puts up the one for the state, on the UI thread.
	 */
	public void setState(final int state) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentView != null) {
					currentView.clean();
				}
				currentView = createView(state);
				currentView.init();
			}
		});
	}

	private CustomView createView(int state) {
		switch (state) {
		case STATE_DOWNLOAD:
			return new DownloadProgressView(activity);
		case STATE_NO_SPACE:
			return new DownloadMsgView(activity, "Not enough space",
					"The game data needs " + (GAME_DATA_SIZE >> 20) + " MB free on the SD card.", null, 0);
		case STATE_DOWNLOAD_FAILED:
			return new DownloadMsgView(activity, "Download failed",
					"Check your connection and try again.", "Retry", STATE_DOWNLOAD);
		case STATE_NO_WIFI:
			return new DownloadMsgView(activity, "No Wi-Fi",
					"The game data is large: downloading it over Wi-Fi is recommended.", "Download anyway", STATE_DOWNLOAD);
		default:
			return new DownloadTestMsgView(activity);
		}
	}

	/**
	 * Downloads <ADCServerURL><resolution>.zip on a background thread and unpacks it under the
	 * app's external data folder. Success goes on to the game, failure to its message.
	 */
	void startDownload(final DownloadProgressView view) {
		final String url = tools.GetBuildConfigurationValue("ADCServerURL") + resolution + ".zip";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, tools.getExternalStorageDir(), view);
					startGameActivity(0);
				} catch (IOException e) {
					e.printStackTrace();
					setState(STATE_DOWNLOAD_FAILED);
				}
			}
		}, "Download").start();
	}

	private void download(String url, String path, final DownloadProgressView view) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		final long length = connection.getContentLength();
		InputStream in = new FilterInputStream(connection.getInputStream()) {
			long bytesRead = 0;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int count = super.read(b, off, len);
				if (count > 0) {
					bytesRead += count;
					final float progress = (float) bytesRead / length;
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setProgress(progress);
						}
					});
				}
				return count;
			}
		};

		byte[] buf = new byte[Constants.DEFAULT_BUFFER_SIZE];
		ZipInputStream zis = new ZipInputStream(in);
		try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(path, ze.getName());
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					for (int c = zis.read(buf); c != -1; c = zis.read(buf)) {
						out.write(buf, 0, c);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * After delay milliseconds, on the UI thread, hands the asset path on with RESULT_OK.
	 */
	public void startGameActivity(int delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onResult(tools.getExternalStorageDir(), Activity.RESULT_OK);
			}
		}, delay);
	}

	/**
	 * Exit: the callback ends the process.
	 */
	void exit() {
		callback.onResult(tools.getExternalStorageDir(), Activity.RESULT_CANCELED);
	}

	public void setTestModeResolution(String resolution) {
		this.resolution = resolution;
	}

	public boolean isSpaceAvailableForDownload() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() >= GAME_DATA_SIZE;
	}

	public boolean isWifiAvailable() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	/**
	 * The packs TEST MODE offers: build.config's ADCTestResolutions, comma-separated.
	 */
	public ArrayList<DownloadTest> getDownloadTests() {
		ArrayList<DownloadTest> tests = new ArrayList<DownloadTest>();
		for (String resolution : tools.GetBuildConfigurationValue("ADCTestResolutions").split(",")) {
			if (resolution.trim().length() > 0) {
				tests.add(new DownloadTest(resolution.trim(), resolution.trim()));
			}
		}
		return tests;
	}

	void onResume() {
		if (currentView != null) {
			currentView.resume();
		}
	}

	void destroy() {
		if (currentView != null) {
			currentView.clean();
			currentView = null;
		}
	}
}

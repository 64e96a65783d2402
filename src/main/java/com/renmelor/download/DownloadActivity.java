package com.renmelor.download;

import android.content.Context;

import com.renverel.android.main.ndkActivity.NdkActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the launch task holds of the download step; DownloadActivityInternal runs the flow.
 */
public class DownloadActivity {
	private DownloadActivityInternal internal;

	public DownloadActivity(NdkActivity activity) {
		internal = new DownloadActivityInternal(activity);
	}

	/**
	 * Called on the GL thread once the surface exists; the screens go to the UI thread.
	 */
	public void init(NdkActivity activity, IDownloadActivity callback, Context context, GL10 gl) {
		internal.init(callback);
	}

	public void onResume() {
		internal.onResume();
	}

	public void onDestroy() {
		internal.destroy();
	}

	public void destroyDownloadActvity() {
		internal.destroy();
	}
}

package com.renmelor.download;

import android.content.Context;

/**
 * The download screen: a progress bar and a line of text. The download itself runs in
 * DownloadActivityInternal, which reports its progress here.
 */
public class DownloadProgressView extends DownloadMsgView {
	CustomProgressBar progressBar;

	public DownloadProgressView(Context context) {
		super(context, "Downloading game data", "0%", null, 0);
	}

	@Override
	public void init() {
		progressBar = new CustomProgressBar(context);
		createContent().addView(progressBar, 1);
		dialog.show();
		DownloadActivityInternal.getMainActivity().startDownload(this);
	}

	/**
	 * Called on the UI thread with the part downloaded, 0 to 1.
	 */
	public void setProgress(float progress) {
		progressBar.setProgress(progress);
		progressBar.invalidate();
		textView.setText(Math.round(progress * 100) + "%");
	}
}

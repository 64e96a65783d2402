package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The download screen: a progress bar and a line of text. The download itself runs in
 * DownloadActivityInternal, which reports its progress here.
 */
public class DownloadProgressView extends CustomView {
	Dialog dialog;
	CustomProgressBar progressBar;
	TextView progressText;

	public DownloadProgressView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(5, 0, 5, 5);
		addTitle(context, mainLayout, "Downloading game data");
		progressBar = new CustomProgressBar(context);
		mainLayout.addView(progressBar);
		progressText = addTitle(context, mainLayout, "0%");

		dialog.setContentView(mainLayout);
		dialog.show();
		DownloadActivityInternal.getMainActivity().startDownload(this);
	}

	/**
	 * Called on the UI thread with the part downloaded, 0 to 1.
	 */
	public void setProgress(float progress) {
		progressBar.setProgress(progress);
		progressBar.invalidate();
		progressText.setText(Math.round(progress * 100) + "%");
	}

	@Override
	public void clean() {
		super.clean();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

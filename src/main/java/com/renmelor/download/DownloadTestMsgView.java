/*
 * Shows a dialog with no title and one button per download test. Each button is labelled with the
 * test's button text and tagged with its resolution. init loads the tests, builds the layout, then
 * wires the listeners and shows it. resume shows the existing dialog again. Picking a button sets
 * that resolution as the test-mode resolution and moves the main activity to the no-space,
 * download or no-wifi state. Cancelling the dialog starts the game activity instead.
 */
package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class DownloadTestMsgView extends CustomView {
	ArrayList<DownloadTest> tests;
	LinearLayout mainLayout;
	Dialog dialog;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button[] buttons;

	public DownloadTestMsgView(Context context) {
		super(context);
		this.context = context;
	}

	private void createContent(View view) {
		dialog = new Dialog(context);
		// The dialog is cancelable, so a back press fires the cancel listener, but touches outside
		// it do not cancel it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mainLayout.setLayoutParams(layoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		addTitle(context, mainLayout, "TEST MODE");

		ScrollView scrollView = new ScrollView(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		scrollView.setLayoutParams(layoutParams);
		scrollView.setForegroundGravity(Gravity.CENTER_VERTICAL);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		linearLayout.setLayoutParams(layoutParams2);
		linearLayout.setPadding(5, 0, 5, 5);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.BOTTOM);
		// The array is sized from tests, so buttons[i] matches tests.get(i). showContent relies on
		// that index match.
		buttons = new Button[tests.size()];

		for (int i = 0; i < tests.size(); i++) {
			buttons[i] = addButton(context, linearLayout, tests.get(i)
					.getButtonText());
			// The resolution rides on the tag to the click handler, which reads it back as a
			// String.
			buttons[i].setTag(tests.get(i).getResolution());
		}

		scrollView.addView(linearLayout);
		mainLayout.addView(scrollView);
	}

	private void showContent(View view) {

		// These setters replace any earlier listeners, so calling this again from resume does not
		// stack handlers.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// continue to the game anyway.
				DownloadActivityInternal.getMainActivity().startGameActivity(0);
			}
		});

		for (int i = 0; i < tests.size(); i++) {
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String _tag = (String) v.getTag();
					DownloadActivityInternal.getMainActivity()
							.setTestModeResolution(_tag);
					dialog.dismiss();

					// Space is checked before wifi. With no free space the state is no-space
					// whatever the network; otherwise the download starts only on wifi and falls
					// back to a no-wifi warning.
					if (DownloadActivityInternal.getMainActivity()
							.isSpaceAvailableForDownload() == false) {
						// no free space
						DownloadActivityInternal.getMainActivity().setState(DownloadActivityInternal.STATE_NO_SPACE);
					} else {
						if (DownloadActivityInternal.getMainActivity()
								.isWifiAvailable()) {
							// start download
							DownloadActivityInternal.getMainActivity()
									.setState(DownloadActivityInternal.STATE_DOWNLOAD);
						} else {
							// no wifi warning
							DownloadActivityInternal.getMainActivity()
									.setState(DownloadActivityInternal.STATE_NO_WIFI);
						}
					}
				}
			});
		}

		dialog.setContentView(mainLayout);
		dialog.show();

	}

	@Override
	public void clean() {
		super.clean();
		// Any exception, including a null dialog when init never ran, is ignored so that cleanup
		// can finish.
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void init() {
		super.init();
		// Tests must be loaded before createContent sizes the buttons from them. createContent
		// must also run before showContent uses the dialog and buttons.
		tests = DownloadActivityInternal.getMainActivity().getDownloadTests();
		createContent(this);
		showContent(this);
	}

	@Override
	public void resume() {
		// The dialog is shown again only after init has built it.
		if (dialog != null) {
			showContent(this);
		}
	}

}

/*
 * Shows one dialog for a state of the download step. createContent builds a dialog the user cannot
 * cancel, holding the title and the line of text. init adds the optional action button and Exit,
 * then shows the dialog, and clean dismisses it. The action button asks the running
 * DownloadActivityInternal, reached through getMainActivity, to switch to actionState; that switch
 * calls clean on this view before the next screen goes up.
 */
package com.renmelor.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message of the download step: a title, a line of text, an optional action that moves to
 * another state, and Exit.
 */
public class DownloadMsgView extends CustomView {
	String title;
	String text;
	String actionText;
	int actionState;
	Dialog dialog;
	TextView textView;

	public DownloadMsgView(Context context, String title, String text, String actionText, int actionState) {
		super(context);
		this.title = title;
		this.text = text;
		this.actionText = actionText;
		this.actionState = actionState;
	}

	/**
	 * Builds the dialog with the title and the line of text, and returns its layout.
	 */
	LinearLayout createContent() {
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(5, 0, 5, 5);
		addTitle(context, mainLayout, title);
		// The message line reuses addTitle at a smaller size. It is kept in textView so
		// DownloadProgressView can rewrite it with the percentage.
		textView = addTitle(context, mainLayout, text);
		textView.setTextSize(16);
		dialog.setContentView(mainLayout);
		return mainLayout;
	}

	@Override
	public void init() {
		super.init();
		LinearLayout mainLayout = createContent();
		// A null actionText, as for Not enough space, leaves Exit as the only button.
		if (actionText != null) {
			Button action = addButton(context, mainLayout, actionText);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadActivityInternal.getMainActivity().setState(actionState);
				}
			});
		}
		Button exit = addButton(context, mainLayout, "Exit");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DownloadActivityInternal.getMainActivity().exit();
			}
		});

		dialog.show();
	}

	@Override
	public void clean() {
		super.clean();
		// dialog is still null if init never ran, so clean on an unshown view does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

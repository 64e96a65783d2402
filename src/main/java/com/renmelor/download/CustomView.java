package com.renmelor.download;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the download screens. init() puts the screen up, clean() takes it down and resume()
 * shows it again after a pause.
 */
public class CustomView extends View {
	Context context;

	public CustomView(Context context) {
		super(context);
		this.context = context;
	}

	public void init() {
	}

	public void clean() {
	}

	public void resume() {
	}

	public TextView addTitle(Context context, LinearLayout layout, String title) {
		TextView textView = new TextView(context);
		textView.setText(title);
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(5, 5, 5, 5);
		layout.addView(textView);
		return textView;
	}

	public Button addButton(Context context, LinearLayout layout, String text) {
		Button button = new Button(context);
		button.setText(text);
		layout.addView(button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}
}

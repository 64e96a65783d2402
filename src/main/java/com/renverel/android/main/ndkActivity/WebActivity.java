/*
 * Shows a web page for the URL passed in the launching intent's "URL" extra, with a progress bar
 * and a back image that closes it. onCreate checks FlexionActivity.a, builds the layout and the
 * WebView clients, then loads the page through BuildAndShowHTML. Page progress goes from the
 * WebChromeClient through progressHandler to both the window progress bar and the layout's bar.
 * The static m_URL and m_bWorkingState let other code read the last URL and whether the page is
 * open. fileList is overridden to hide three file names.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ea.nfshp.FlexionActivity;
import com.ea.nfshp.GameActivity;
import com.ea.nfshp.R;

public class WebActivity extends Activity {
	
	/**
	 * Read from the intent in onCreate; while null, BuildAndShowHTML loads nothing.
	 */
	private String m_PageURL = null;
	private ProgressBar m_progressBar = null;
	private WebView webview;
	/**
	 * Static copy of the most recently requested URL, written in each onCreate.
	 */
	public static String m_URL;
	
	// glue to display the bar progress
	Handler progressHandler = new Handler(){
		// The Handler is built on the thread creating the activity, so progress from
		// onProgressChanged (0 to 100) is applied on that thread; the window bar takes 0 to 10000.
		@Override
		public void handleMessage(Message msg) {
			// For example, 42 percent becomes 4200 on the window bar and 42 on the layout bar.
			WebActivity.this.setProgress(msg.arg1 * 100 );
			m_progressBar.setProgress( msg.arg1 );
			
		}
	};
	
	/**
	 * Must run on the UI thread, because WebView calls are only allowed there.
	 */
	public void BuildAndShowHTML() {
		if ( null != m_PageURL )
		{
			webview.loadUrl(m_PageURL);
		}
		
	}
	
	/**
	 * Counts the kept names first, then copies them, so the array is sized exactly; for example,
	 * raw [a, alw.bin, b] gives a count of 2 and the result [a, b].
	 */
	@Override
	public String[] fileList() {
		String[] fileListRawList = super.fileList();
		String[] filteredFileList;
		
		int filteredFileListIndex = 0;
		
		int nbFiles = 0;
		for( String fileName : fileListRawList ) {
			if( !"alw.bin".equals( fileName ) && !"alw.res".equals( fileName ) && !"alw.ogp".equals( fileName ) ) {
				++nbFiles;
			}
		}
		filteredFileList = new String[ nbFiles ];
		
		for( String fileName : fileListRawList ) {
			if( !"alw.bin".equals( fileName ) && !"alw.res".equals( fileName ) && !"alw.ogp".equals( fileName )  ) {
				filteredFileList[filteredFileListIndex++] = fileName;
			}
		}
		
		return filteredFileList;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When FlexionActivity.a returns false, super.onCreate is still called, since Activity
		// requires it, and the activity then finishes without building any views.
		if(!FlexionActivity.a( this )) {
			super.onCreate(savedInstanceState);
			((GameActivity) (Object) this).finish();
			return;
		}
		// Set before any view exists. It is cleared only by the back image and the back or delete
		// keys.
		m_bWorkingState = true;
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		setContentView(R.layout.webview);
		webview = findViewById(R.id.mainWebView);
		webview.getSettings().setJavaScriptEnabled( true );

		m_progressBar = findViewById(R.id.progressBarWeb);
		
		ImageView imageBack = findViewById(R.id.imageBack);
		imageBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_bWorkingState = false;
				finish();
			}
		});
		
		// The "URL" key matches the extra that AndroidTools.OpenURL puts in the bundle.
		m_PageURL = getIntent().getExtras().getString("URL");
		m_URL = m_PageURL;
		
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and is handed to progressHandler, which applies
				// it.
				Message m = progressHandler.obtainMessage();
				m.arg1 = newProgress;
				progressHandler.sendMessage(m );
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {				
				// Only the layout bar is hidden. The window bar keeps its last value.
				m_progressBar.setVisibility( View.GONE );
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
				// The error text is shown as a short toast, and no reload is attempted.
				Toast.makeText(WebActivity.this, "Error ! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		
		m_RunnableBuildAndShowHTML = new Runnable()
		{
			@Override
			public void run()
			{
				BuildAndShowHTML();
			}
		};
		// The load runs on the UI thread, which WebView requires. BuildAndShowHTML does nothing when
		// no URL was passed.
		runOnUiThread( m_RunnableBuildAndShowHTML );
	}
	
	@Override
	public void onDestroy() {
		// Same check pattern as onCreate, using FlexionActivity.c; super.onDestroy runs on both
		// paths.
		if(!FlexionActivity.c( this ) ) {
			super.onDestroy();
			((GameActivity) (Object) this).finish();
			return;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Same pattern with FlexionActivity.b; super.onResume runs on both paths.
		if(!FlexionActivity.b( this ) ) {
			super.onResume();
			((GameActivity) (Object) this).finish();
			return;
		}
		super.onResume();
	}
	
	// handling back and delete keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys close the page. Returning true consumes the key, so super never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL )
	    {
			m_bWorkingState = false;
			
			this.finish();
			
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	private static volatile Runnable m_RunnableBuildAndShowHTML = null;
	/**
	 * True from onCreate until the back image or a back or delete key closes the page.
	 */
	public static boolean m_bWorkingState = false;
}

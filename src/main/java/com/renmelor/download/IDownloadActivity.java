package com.renmelor.download;

/**
 * Told the result of the download step: Activity.RESULT_OK to go on, anything else to stop.
 */
public interface IDownloadActivity {
	public void onResult(String assetPath, int result);
}

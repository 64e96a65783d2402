package com.renmelor.download;

/**
 * One pack that TEST MODE offers: the text of its button and the resolution it downloads.
 */
public class DownloadTest {
	private String buttonText;
	private String resolution;

	public DownloadTest(String buttonText, String resolution) {
		this.buttonText = buttonText;
		this.resolution = resolution;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getResolution() {
		return resolution;
	}
}

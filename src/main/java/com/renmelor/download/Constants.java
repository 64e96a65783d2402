/*
 * Holds public static build-information strings and a default buffer size of 8192 bytes.
 */
package com.renmelor.download;

public class Constants {
	
	// ADC Build Information
	public static final String ADC_BUILD_TIME = "12/14/2011 10:11 AM";
	public static final String ADC_BUILD_LOCAL = "false";
	public static final String ADC_BUILD_VERSION = "1.0.89";
	
	// Download Constant
	public static final int DEFAULT_BUFFER_SIZE = 8192; 
	
}

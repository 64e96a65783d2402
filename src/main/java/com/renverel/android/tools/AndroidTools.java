/*
 * Helpers for the native side: device and build info, storage paths, Wi-Fi address, netmask and
 * multicast lock, values from the build.config asset, and opening a URL in WebActivity. The
 * constructor stores the activity in a static field that the static methods depend on, so they
 * need an instance built first. It also loads build.config, and Init then calls NativeInit. Many
 * methods catch Throwable, print it, and return 0, null or a placeholder.
 */
package com.renverel.android.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.NdkActivity;
import com.renverel.android.main.ndkActivity.WebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class AndroidTools {
	/**
	 * Static, so each new AndroidTools replaces the activity for every caller.
	 */
	static NdkActivity context = null;	
	private static final String TAG = "AndroidTools";
	Properties m_props;

	private int getScreenHeight() {
		// The smaller side counts as height and the larger as width: a 720x1280 view gives height
		// 720 and width 1280.
		return Math.min(this.context.mGLView.getWidth(), this.context.mGLView.getHeight());
	}

	private int getScreenWidth() {
		return Math.max(this.context.mGLView.getWidth(), this.context.mGLView.getHeight());
	}

	/**
	 * A single lock shared by AcquireBroadcastLock and ReleaseBroadcastLock.
	 */
	static WifiManager.MulticastLock mcLock = null;
	
	// Constructor
	public AndroidTools(NdkActivity main_activity) {
		this.context = main_activity;
		// try-with-resources closes the asset stream. If the asset cannot be opened, m_props stays
		// null.
		try (InputStream lFile = context.getAssets().open( "build.config" )) {
			
			m_props = new Properties();
			
			m_props.load( lFile );
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void Init()
	{
		
		NativeInit();
	}
	
	public static int AcquireBroadcastLock() {
	    WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    if(wifi != null)
	    {
	        // A lock is created and acquired only when none is held, so repeated calls hold just
	        // one. The method returns 0 either way.
	        if (mcLock == null) 
	        {
	        	mcLock = wifi.createMulticastLock("mylock");
	            mcLock.acquire();
	        }
	    }
	    return 0;
	}
	
	public static int GetNetMask()
	{
		int mask = 0;
		try
		{
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// The netmask comes from the Wi-Fi DHCP info. It stays 0 if the lookup throws.
			mask = wifi.getDhcpInfo().netmask;
		}
		catch (Throwable e)
        {
            System.err.println("JNI Exception (caught in Java code):");
            e.printStackTrace();
        }
		return mask;
	}
	
	public static int ReleaseBroadcastLock() {
		if(mcLock != null)
		{
			mcLock.release();
			// Clearing the field lets AcquireBroadcastLock create a new lock later.
			mcLock = null;
		}
		return 0;
	}
	public static int GetSelfIPAddress() {
		int ipAddress = 0;
		try
		{
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if(wifiInfo != null)
			{
				// The address stays 0 when there is no connection info or the lookup throws.
				ipAddress = wifiInfo.getIpAddress();
			}
		}
		catch (Throwable e)
        {
            System.err.println("JNI Exception (caught in Java code):");
            e.printStackTrace();
        }
		return ipAddress;
	}
	public static int OpenURL(String url){
		
		// Rendering stops before WebActivity starts, which reads the "URL" extra set here.
		context.StopRender();
		
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		
		Intent intent = new Intent(context, WebActivity.class);				
		intent.putExtras(bundle);
		
		context.startActivity(intent);		
		
		return 0;
	}
	
	private static int ShowToast(String strToShow) {
		// Only logs the text at error level under the tag TOAST. No toast is shown.
		Log.e( "TOAST" , strToShow );
		return 0;
	}
	

	/**
	 * \brief This method gets the document path of the Android device
	 * 
	 * @return String
	 */
	public String getDocumentPath() {

		if(this.context == null)
			return null;

		String path = null;
		try
		{
			// getDir creates the private "docPath" directory if it is missing.
			path = context.getApplicationContext().getDir("docPath", Context.MODE_PRIVATE).getAbsolutePath();
		}
		catch (Throwable e)
        {
            System.err.println("JNI Exception (caught in Java code):");
            e.printStackTrace();
        }
		return path;
	}
	
	/**
	 * \brief This method gets the external path of the Android device
	 * 
	 * @return String
	 */
	public String getExternalStorageDir() {

		if(this.context == null)
			return null;

		String path = null;
		try
		{
			// Only builds the path string, ending in /Android/data/ and the package name. No
			// directory is created.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.context.getPackageName(); 
		} 
		catch (Throwable e)
        {
            System.err.println("JNI Exception (caught in Java code):");
            e.printStackTrace();
        }
		return path;
	}

	public void exitActivity() { this.context.finish();}

	public String GetPathForFileOfSize(int size) {
		// Returns an empty string whatever the size.
		return "";
	}
	
	public  String GetBuildConfigurationValue( String key )
	{
		String ret = m_props.getProperty( key );
		if( ret == null )
		{
			// A key missing from build.config reads as an empty string rather than null.
			ret = "";
		}
		return ret;
	}
	
	private String getLanguage_2keycode() {
		String ret = null;
		try
		{
			// Gives the language code, such as "en". getLanguage below gives the display name,
			// such as "English".
			ret = Locale.getDefault().getLanguage();
		}
		catch (Throwable e)
        {
            System.err.println("JNI Exception (caught in Java code):");
            e.printStackTrace();
        }
		return ret;
	}

	public String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}
	public String getDeviceName(){
		return Build.DEVICE;
	}
	public String getHardwareID(){
		return Build.ID;
	}
	public String getVersion(){
		return Build.VERSION.RELEASE;
	}
	public String getVersionName() {		
		String ret = "NO_VERSION_AVAILABLE";
		try
		{
			// Looks up the version of GameActivity's package. The placeholder is kept if the
			// lookup fails.
			ComponentName comp = new ComponentName(context, GameActivity.class);
			
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			ret = pinfo.versionName;
		}
		catch (Exception e)
		{
		    System.err.println("JNI Exception (caught in Java code):");
		    e.printStackTrace();
		}
		return ret;
	}
	
	public String getAppID()
	{
		return context.getPackageName();
	}
	
	public int getSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	native void NativeInit();

	public void setScreenTimeoutEnabled(final boolean _enabled) {
		try  {
			// Inverted on purpose: enabling the timeout turns keep-screen-on off, and disabling it
			// turns it on.
			context.keepScreenOn( !_enabled );
		} catch (Throwable e) {
			System.err.println("JNI Exception (caught in Java code):");
			e.printStackTrace();
		}
	}
}

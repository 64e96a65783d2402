/*
 * Connects a license check run by the LicenseServerActivity singleton to one status listener.
 * StartChecking stores the listener and starts the singleton with the activity, this object as its
 * callback, the salt, the package name, the public key and the device's ANDROID_ID. The singleton
 * then reports through onLicenseResultStart or onLicenseResultEnd. Each of these destroys the
 * server activity, reports to the listener and clears it, so a later result finds no listener.
 */
package com.renverel.android.tools;

import android.provider.Settings;

import com.renmelor.licensing.ILicenseServerActivityCallback;
import com.renmelor.licensing.LicenseServerActivity;
import com.renverel.android.main.ndkActivity.NdkActivity;

public class LicenseValidator extends Object implements ILicenseServerActivityCallback {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Generate your own 20 random bytes, and put them here
	private static final byte[] SALT = new byte[] {
	        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};		

	ILicenseStatusListener m_listener	= null;
	
	public interface ILicenseStatusListener {
		public void OnLicenseStatus(boolean isLicensed, String message);
	}
	
	public void StartChecking(NdkActivity context, ILicenseStatusListener licenseStatusListener)
	{	
		m_listener = licenseStatusListener;
		
		LicenseServerActivity.getInstance().initLicenseServerActivity(context, this, context, SALT, context.getPackageName(), BASE64_PUBLIC_KEY, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)); 
		
	}	
	
	public boolean IsLicenseCheckRequired()
	{
		// Always true; no condition is checked.
		return true;
	}
	
	@Override
	public void onLicenseResultStart() 
	{
		// A true checkpoint result is reported as unlicensed; any other result is reported as
		// licensed.
		if (LicenseServerActivity.getInstance().LastCheckPointCheck())
		{
			LicenseServerActivity.getInstance().destroyLicenseServerActvity();
			if (m_listener != null)
				m_listener.OnLicenseStatus(false, "");	
		}
		else
		{
			LicenseServerActivity.getInstance().destroyLicenseServerActvity();
			if (m_listener != null)
				m_listener.OnLicenseStatus(true, "");
		}
		
		m_listener = null;	
	}

	@Override
	public void onLicenseResultEnd() 
	{
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		if (m_listener != null)
			m_listener.OnLicenseStatus(true, "");
			
		m_listener = null;	
	}
	
	public void onDestroy()
	{
		// Clearing the listener keeps any later result from reaching it.
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		m_listener = null;	
	}

}

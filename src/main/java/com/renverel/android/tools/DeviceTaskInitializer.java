package com.renverel.android.tools;

/** This is where Device-specific PreLaunch tasks are added
 */
public class DeviceTaskInitializer {


	public static void InitHandsetTasks(PreLaunchManager manager)
	{
		
		// The download first, then the zip assets unpacked where the intro video is looked for;
		// both run before native initialization.
		manager.AddTask( new ADCTask() );
		manager.AddTask( new ZipInstallerTask() );
	}
}

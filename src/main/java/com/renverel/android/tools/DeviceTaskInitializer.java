package com.renverel.android.tools;

/** This is where Device-specific PreLaunch tasks are added
 */
public class DeviceTaskInitializer {


	public static void InitHandsetTasks(PreLaunchManager manager)
	{
		
		// The only pre-launch task; it runs before native initialization.
		manager.AddTask( new ADCTask() );
	}
}

/*
 * Forwards accelerometer readings to native code through didAccelerate, remapped to the display's
 * rotation and throttled to a minimum interval in milliseconds. getInstance creates one shared
 * instance; its constructor reads the display rotation by reflection and calls NativeInit.
 * registerSensor starts listening. onPause and onResume unregister and re-register every slot of
 * mRegisteredSensors. mSensorsManagerPaused stops these from repeating and drops events while
 * paused.
 */
package com.renverel.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import com.renverel.android.main.ndkActivity.NdkActivity;

import java.lang.reflect.Method;

public class SensorsManager implements SensorEventListener {
	/**
	 * Slot index of the accelerometer in mRegisteredSensors. END is the number of slots.
	 */
	private static final int TYPE_ACCELEROMETER = 0;
	private static final int END = 1;
	/**
	 * Starts false, so onResume does nothing until onPause has run once.
	 */
	private boolean mSensorsManagerPaused; 	
	private SensorManager mSensorManager; 
	private int mRotation;
// Singleton instance 
	private static SensorsManager instance = null;
	
// Used to map sensor IDs to indexes that matter to native
	private Sensor[] mRegisteredSensors;
	private int mAccelerometerInterval;
	/**
	 * Millisecond timestamp of the last reading passed on. Starting at 0 lets the first reading
	 * normally pass the interval check.
	 */
	private long lastStamp;
	NdkActivity context;
	
	private SensorsManager(NdkActivity pMainActivity) {
		context = null;	
		mSensorsManagerPaused = false;
		mRegisteredSensors = new Sensor[END];
		// The minimum gap in milliseconds between forwarded readings.
		mAccelerometerInterval = 30; //default
		lastStamp = 0;
		
		this.context = pMainActivity;
		this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
         Display currentDisplay = context.getWindowManager().getDefaultDisplay();
         // Fallback rotation used if the reflective getRotation call below throws; the exception
         // is swallowed.
         this.mRotation = Surface.ROTATION_90;
         try {
             
             Class cls = currentDisplay.getClass();
             Method m = cls.getMethod("getRotation");
             mRotation = ((Integer)m.invoke(currentDisplay)).intValue();
         } catch (Throwable e) {
         }

		
		// Called last, after the sensor manager and rotation are set.
		NativeInit();

	}

	/**
	 * Later calls return the first instance and ignore their argument.
	 */
	public static SensorsManager getInstance(NdkActivity mainActivity) {
		if ( null ==  SensorsManager.instance )
		{
			SensorsManager.instance = new SensorsManager(mainActivity);
		}
		return SensorsManager.instance;
	}

	public void onPause() {
		if ( this.mSensorsManagerPaused == true ) return;
		for ( int i=0;i<mRegisteredSensors.length;i++ ) {
			this.mSensorManager.unregisterListener(this, this.mRegisteredSensors[i]);	
		}
		this.mSensorsManagerPaused = true;
	}

	public void onResume() {
		if ( this.mSensorsManagerPaused == false ) return;
		for ( int i=0;i<mRegisteredSensors.length;i++ ) {
			// Re-registers each slot at SENSOR_DELAY_GAME, the same rate registerSensor uses.
			this.mSensorManager.registerListener(this, this.mRegisteredSensors[i], SensorManager.SENSOR_DELAY_GAME);			
		}
		this.mSensorsManagerPaused = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignore events if the Sensors Manager is paused or not started 
		if ( this.mSensorsManagerPaused == true ) return;
		
		// Handle the event
		if ( event.sensor == mRegisteredSensors[TYPE_ACCELEROMETER] ) {
			// Sensor timestamps are in nanoseconds; for example, 5000030000000 ns becomes 5000030
			// ms.
			long nowStamp = event.timestamp / 1000000L;
			long elapsedTime = nowStamp - lastStamp;
			// With the default of 30, a reading 25 ms after the last is dropped and lastStamp is
			// kept, so the gap keeps growing until it reaches 30.
			if(elapsedTime >= this.mAccelerometerInterval) {
				
                // On Android devices, the orientation of the sensors is not the same as ours.

				switch (this.mRotation) {
				case Surface.ROTATION_0:
					// elapsedTime widens to float, so Math.round(float) yields the int deltaTime.
					didAccelerate( Math.round( elapsedTime ), event.values[0], event.values[1], event.values[2]);
					break;
				case Surface.ROTATION_90:
					// For example, raw (1, 2, 9.8) is passed on as (-2, 1, 9.8).
					didAccelerate( Math.round( elapsedTime ), -event.values[1], event.values[0], event.values[2]);				
					break;
				case Surface.ROTATION_180:
					didAccelerate( Math.round( elapsedTime ), -event.values[0], -event.values[1], event.values[2]);
					break;

				case Surface.ROTATION_270:
					didAccelerate( Math.round( elapsedTime ), event.values[1], -event.values[0], event.values[2]);	
					break;
				// An unknown rotation passes nothing on, yet lastStamp is still advanced below.
				default:
					break;
				}
				this.lastStamp = nowStamp;
			}			
		}		
	}
	
	// Sets the minimum gap in milliseconds; native code calls it by this name.
	public void setAccelerometerFrequency(int newInterval) {
		this.mAccelerometerInterval = newInterval;
	}
	
	
	
	// Register a sensor and registered listener	
	public void registerSensor(int sensor_type) {
		// Other sensor types are ignored.
		if ( sensor_type == Sensor.TYPE_ACCELEROMETER ) {
			this.mRegisteredSensors[TYPE_ACCELEROMETER] = this.mSensorManager.getDefaultSensor(sensor_type);
			this.mSensorManager.registerListener(this, this.mRegisteredSensors[TYPE_ACCELEROMETER], SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	native void NativeInit();
	/**
	 * deltaTime is the milliseconds since the last forwarded reading, and x, y, z are the remapped
	 * axes.
	 */
	public native void didAccelerate(int deltaTime, float x, float y, float z);


}

/*
 * Boots the game so the accelerometer listener is registered, then feeds readings through the
 * Robolectric SensorManager shadow and compares the engine's didAccelerate lines. Rotation is
 * changed between readings through the private mRotation field, and onPause and onResume bracket a
 * dropped reading.
 */
package com.renverel.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.renverel.android.main.ndkActivity.EngineLog;
import com.renverel.android.main.ndkActivity.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The accelerometer, registered at native init, to the engine. */
@RunWith(RobolectricTestRunner.class)
public class SensorsManagerTest {
    SensorManager platform;

    @After
    public void tearDown() throws Exception {
        EngineLog.stop();
    }

    /**
     * The timestamp is given in milliseconds and sent in nanoseconds.
     */
    private void reading(long millis, float x, float y, float z) {
        Sensor accelerometer = platform.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(platform).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z})
                .setTimestamp(millis * 1000000L).build());
    }

    @Test
    public void readingsAreThrottledRemappedForEachRotationAndHeldWhilePaused() throws Exception {
        EngineLog.start();
        platform = (SensorManager) GameHost.boot().get().getSystemService(Context.SENSOR_SERVICE);
        // Expected to return the manager set up at boot, so its mRotation can be changed.
        SensorsManager sensors = SensorsManager.getInstance(null);

        // The first reading reports delta 100, measured from zero.
        reading(100, 1, 2, 3);
        // 20 ms after the last sent reading, so it is dropped; the 135 reading passes with delta
        // 35.
        reading(120, 1, 2, 3);
        reading(135, 1, 2, 3);
        // At ROTATION_90 (1, 2) becomes (-2, 1); at 180 it becomes (-1, -2); at 270 it becomes (2,
        // -1); z is untouched.
        ReflectionHelpers.setField(sensors, "mRotation", Surface.ROTATION_90);
        reading(200, 1, 2, 3);
        ReflectionHelpers.setField(sensors, "mRotation", Surface.ROTATION_180);
        reading(300, 1, 2, 3);
        ReflectionHelpers.setField(sensors, "mRotation", Surface.ROTATION_270);
        reading(400, 1, 2, 3);
        sensors.onPause();
        // Dropped while paused. The 600 reading then reports delta 200, measured from the last
        // sent reading at 400.
        reading(500, 1, 2, 3);
        sensors.onResume();
        reading(600, 1, 2, 3);

        assertEquals(java.util.Arrays.asList(
                "engine: didAccelerate delta=100 x=1 y=2 z=3",
                "engine: didAccelerate delta=35 x=1 y=2 z=3",
                "engine: didAccelerate delta=65 x=-2 y=1 z=3",
                "engine: didAccelerate delta=100 x=-1 y=-2 z=3",
                "engine: didAccelerate delta=100 x=2 y=-1 z=3",
                "engine: didAccelerate delta=200 x=2 y=-1 z=3"),
                EngineLog.lines().stream().filter(l -> l.startsWith("engine: didAccelerate")).collect(java.util.stream.Collectors.toList()));
    }
}

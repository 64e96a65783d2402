/*
 * Each test boots a GameActivity through GameHost with EngineLog recording. It then drives the
 * renderer, lifecycle, input and configuration callbacks directly, and counts the lines the engine
 * side wrote. The count and event helpers turn expectations into line prefixes of the form
 * "engine: OnEvent type=T p1 p2 p3 p4". Work that is posted to the GL thread is waited for with
 * GameHost.awaitGlThread before any counting, so the log is complete when it is read.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ea.nfshp.GameActivity;
import com.renverel.android.fmod.FModPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The initialised game: frames, pause and resume, keys, touches and the keyboard state. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
    /**
     * Kept so tests can drive pause and resume through the same controller that booted the
     * activity.
     */
    ActivityController<GameActivity> controller;
    NdkActivity game;
    /**
     * Cast to NdkGLSurfaceView so tests can call its key, touch and trackball handlers and read
     * m_SensorManager.
     */
    NdkGLSurfaceView view;

    @Before
    public void setUp() throws Exception {
        // Recording starts before boot so events sent during init are counted too, such as the
        // keyboard-hide event checked in the keyboard test.
        EngineLog.start();
        controller = GameHost.boot();
        game = controller.get();
        view = (NdkGLSurfaceView) game.mGLView;
    }

    @After
    public void tearDown() throws Exception {
        EngineLog.stop();
    }

    /**
     * Matches by prefix, so a bare "engine: OnEvent type=T" counts every event of that type
     * whatever its parameters.
     */
    static long count(String line) throws Exception {
        return EngineLog.lines().stream().filter(l -> l.startsWith(line)).count();
    }

    /**
     * Builds the exact line for one event, with the type and the four parameters printed in
     * decimal and separated by single spaces.
     */
    static String event(short type, int param1, int param2, int param3, int param4) {
        return "engine: OnEvent type=" + type + " " + param1 + " " + param2 + " " + param3 + " " + param4;
    }

    /**
     * Renders synchronously on the test thread by calling the renderer directly, not through the
     * GL thread.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++)
            game.mRenderer.onDrawFrame(null);
    }

    @Test
    public void rendersOnlyLandscapeUnpausedFramesAndCountsTicksToTheCap() throws Exception {
        // Portrait size (height greater than width): the frame below is expected to render
        // nothing.
        game.mRenderer.onSurfaceChanged(null, 320, 470);
        frames(1);
        assertEquals(0, count("engine: Render"));

        game.mRenderer.onSurfaceChanged(null, 470, 320);
        // Twelve landscape frames all render, and the tick counter is expected to stop at the
        // UNPAUSABLE_TICKS cap rather than reach 12.
        frames(12);
        assertEquals(12, count("engine: Render"));
        assertEquals(NdkActivity.UNPAUSABLE_TICKS, game.iTickCounter);

        // With the static pause flag set, a further frame adds no render, so the count stays at
        // 12.
        NdkActivity.isAppPaused = true;
        frames(1);
        assertEquals(12, count("engine: Render"));
    }

    @Test
    public void suspendAndResumeReachTheEngineAfterTenTicksOnTheOuterTransitionsOnly() throws Exception {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // Records the name of every lifecycle callback method the activity invokes; the proxy
        // handler appends each name, and the test later counts onActivityPaused.
        List<String> lifecycle = new ArrayList<>();
        game.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> lifecycle.add(method.getName())));
        // The first pause comes before any frames, so the tick counter is still below the cap.
        // Surface loss, the FModPlayer pause and sensor unregistering still happen, and resume
        // undoes them, but no suspend event reaches the engine.
        controller.pause();
        GameHost.awaitGlThread(view);
        assertTrue(EngineLog.has("engine: OnSurfaceLost"));
        assertTrue(ReflectionHelpers.getStaticField(FModPlayer.class, "isPaused"));
        assertFalse(shadowOf(sensors).hasListener(view.m_SensorManager));
        controller.resume();
        GameHost.awaitGlThread(view);
        assertFalse(ReflectionHelpers.getStaticField(FModPlayer.class, "isPaused"));
        assertTrue(shadowOf(sensors).hasListener(view.m_SensorManager));
        assertEquals(0, count(event(EventConstants.EVT_APP_SUSPEND, -1, 0, 0, 0)));

        game.mRenderer.onSurfaceChanged(null, 470, 320);
        // Exactly UNPAUSABLE_TICKS frames bring the counter to the cap, so the suspend and resume
        // events below are sent.
        frames(NdkActivity.UNPAUSABLE_TICKS);
        // Pause followed by focus loss yields one suspend only. Resuming while still unfocused
        // sends no resume event, because only the last of the two recoveries counts.
        controller.pause();
        game.onWindowFocusChanged(false);
        controller.resume();
        GameHost.awaitGlThread(view);
        assertEquals(1, count(event(EventConstants.EVT_APP_SUSPEND, -1, 0, 0, 0)));
        assertEquals(0, count(event(EventConstants.EVT_APP_RESUME, -1, 0, 0, 0)));
        // Regaining focus completes the recovery, and one resume event is sent.
        game.onWindowFocusChanged(true);
        GameHost.awaitGlThread(view);
        assertEquals(1, count(event(EventConstants.EVT_APP_RESUME, -1, 0, 0, 0)));
        // Two pauses in total show that the proxy registered before the first pause saw both.
        assertEquals(2, Collections.frequency(lifecycle, "onActivityPaused"));
    }

    @Test
    public void keysReachTheEngineWithTheAltFlagVolumeLeftToTheSystemRepeatsEaten() throws Exception {
        // Alt is held, so the press is expected with its third parameter at 1; the plain release
        // below carries 0.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_ALT_ON)));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Repeat count 1: the key is consumed (true) but no press event is sent.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 1)));
        // Volume keys return false so the system can adjust the volume.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Before native init, keys are not consumed and reach no engine.
        NdkActivity.isNdkInitialized = false;
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C)));
        GameHost.awaitGlThread(view);

        assertEquals(1, count(event(EventConstants.EVT_KEY_PRESS, -1, KeyEvent.KEYCODE_A, 1, 0)));
        assertEquals(1, count(event(EventConstants.EVT_KEY_RELEASE, -1, KeyEvent.KEYCODE_A, 0, 0)));
        assertEquals(0, count(event(EventConstants.EVT_KEY_PRESS, -1, KeyEvent.KEYCODE_B, 0, 0)));
        // Two key events in total, so B, volume and C added none.
        assertEquals(2, count("engine: OnEvent type=" + EventConstants.EVT_KEY_PRESS) + count("engine: OnEvent type=" + EventConstants.EVT_KEY_RELEASE));
    }

    /**
     * Pointer ids run 0 to pointers-1, and x steps by 2 per pointer on a shared y; with 6 pointers
     * at x=20 the x values are 20, 22 … 30.
     */
    private static MotionEvent touch(int action, int pointers, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 2 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void touchesArePackedAndScaledPerPointerAndTheTouchPadHasItsOwnEvents() throws Exception {
        // Scale 2 halves coordinates: the down at (800, 480) is expected as 400 << 16 | 240, with
        // the pointer index first and the pointer count last.
        NativeMethods.setResolution(game.getHeight(), game.getWidth(), 2f);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 800, 480));
        // Six pointers are sent but only pointers 0 to 4 are expected. Pointer i has x = (20 + 2i)
        // / 2 = 10 + i, and y = -2 / 2 = -1, which packs into the low 16 bits as 0xFFFF.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 6, 20, -2));
        MotionEvent pad = touch(MotionEvent.ACTION_UP, 1, 800, 480);
        // A touchpad source turns the up into EVT_TOUCH_PAD_UP, and no EVT_PEN_UP is sent.
        pad.setSource(InputDevice.SOURCE_TOUCHPAD);
        view.onTouchEvent(pad);
        // The trackball move adds no pen move: the total of five below counts only the touchscreen
        // moves.
        view.onTrackballEvent(touch(MotionEvent.ACTION_MOVE, 1, 8, 8));
        GameHost.awaitGlThread(view);

        assertEquals(1, count(event(EventConstants.EVT_PEN_DOWN, 0, 0, 400 << 16 | 240, 1)));
        for (int pointer = 0; pointer < 5; pointer++)
            assertEquals(1, count(event(EventConstants.EVT_PEN_MOVE, pointer, 0, (10 + pointer) << 16 | 0xFFFF, 5)));
        assertEquals(5, count("engine: OnEvent type=" + EventConstants.EVT_PEN_MOVE));
        assertEquals(1, count(event(EventConstants.EVT_TOUCH_PAD_UP, 0, 0, 400 << 16 | 240, 1)));
        assertEquals(0, count("engine: OnEvent type=" + EventConstants.EVT_PEN_UP));
    }

    /**
     * Writes both fields into the live configuration and reports the change. It returns the saved
     * m_i21CombinationMeaning, or -1 if none is stored.
     */
    private int keyboardChange(int navigationHidden, int hardKeyboardHidden) {
        Configuration config = game.getResources().getConfiguration();
        config.navigationHidden = navigationHidden;
        config.hardKeyboardHidden = hardKeyboardHidden;
        game.onConfigurationChanged(config);
        return game.getSharedPreferences(NdkActivity.PREFS_NAME, 0).getInt("m_i21CombinationMeaning", -1);
    }

    @Test
    public void keyboardEventsOnChangeOnlyAndTheFirstMeaningIsKept() throws Exception {
        String open = event(EventConstants.EVT_KEYBOARD_OPEN, -1, 0, 0, 0), hide = event(EventConstants.EVT_KEYBOARD_HIDE, -1, 0, 0, 0);
        // Both shown and hidden navigation are expected to give 0 as the stored meaning.
        assertEquals(1, count(hide)); // the state at init
        assertEquals(0, keyboardChange(Configuration.NAVIGATIONHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_NO));
        // Repeating the same pair is not a change, so the open count stays at 1.
        keyboardChange(Configuration.NAVIGATIONHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_NO);
        assertEquals(1, count(open));
        // The stored meaning is still 0 after this pair, so the first decision is not overwritten.
        assertEquals(0, keyboardChange(Configuration.NAVIGATIONHIDDEN_YES, Configuration.HARDKEYBOARDHIDDEN_YES));
        assertEquals(2, count(hide));
        // the meaning decided last (1) makes this pair "keyboard up"
        keyboardChange(Configuration.NAVIGATIONHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_YES);
        assertEquals(2, count(open));
        // The opposite mixed pair is read as the keyboard going down, giving a third hide.
        keyboardChange(Configuration.NAVIGATIONHIDDEN_YES, Configuration.HARDKEYBOARDHIDDEN_NO);
        assertEquals(3, count(hide));
    }

    @Test
    public void keyboardMeaningSavedEarlierIsReadBackAtInit() throws Exception {
        // The meaning is stored before a second boot, so the new activity reads it during init.
        RuntimeEnvironment.getApplication().getSharedPreferences(NdkActivity.PREFS_NAME, 0).edit()
                .putInt("m_i21CombinationMeaning", 0).commit();
        game = GameHost.boot().get();
        // with meaning 0 this pair is "keyboard down": no change from the state sent at init
        keyboardChange(Configuration.NAVIGATIONHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_YES);
        assertEquals(0, count(event(EventConstants.EVT_KEYBOARD_OPEN, -1, 0, 0, 0)));
    }
}

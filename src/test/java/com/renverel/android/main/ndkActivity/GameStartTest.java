/*
 * Follows GameActivity from launch to native init through GameHost, with EngineLog recording each
 * test. A full boot is expected to run the pre-launch steps, drop the launch manager and send the
 * start event. A launch whose check is made invalid finishes before any engine line is written.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.nfshp.FlexionActivity;
import com.ea.nfshp.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The start: GameActivity from launch through the pre-launch steps to native init. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void setUp() throws Exception {
        EngineLog.start();
    }

    @After
    public void tearDown() throws Exception {
        EngineLog.stop();
    }

    @Test
    public void launchRunsEveryPreLaunchStepThenInitialisesTheEngine() throws Exception {
        NdkActivity game = GameHost.boot().get();

        // After boot the video file exists under the external storage directory.
        assertTrue(new File(game.tools.getExternalStorageDir() + GameHost.VIDEO).isFile());
        // The launch manager is released once every pre-launch step is done.
        assertNull(game.m_launchManager);
        assertTrue(NdkActivity.isNdkInitialized);
        assertTrue(EngineLog.has("engine: SensorsManager.NativeInit"));
        assertTrue(EngineLog.has("engine: OnEvent type=" + EventConstants.EVT_APP_START + " -1 0 0 0"));
        assertTrue(EngineLog.lines().stream().anyMatch(l -> l.startsWith("engine: EnableDeviceSpecificFeatures")));
    }

    @Test
    public void launchCheckLeftAtDefaultFinishesWithoutResumingTheGame() throws Exception {
        GameHost.reset();
        // The check is made invalid before launch, so the activity finishes early.
        FlexionActivity.setValidForTest(false);
        ActivityController<GameActivity> game = GameHost.launch();

        assertTrue(game.get().isFinishing());
        // the pre-launch manager was never resumed, so the download step never comes up
        assertFalse(((NdkActivity) game.get()).m_launchManager == null);
        // Native init never ran, so the engine wrote nothing.
        assertEquals(0, EngineLog.lines().size());
    }
}

/*
 * Drives PreLaunchManager with recording tasks and an idle main looper. The expected call order
 * shows that tasks are initialised as they are added, that none starts before a resume, and that
 * pause and focus reach only the current task. Native init is queued only when no task is left and
 * the manager is resumed. The second test shows that init also waits for window focus and happens
 * once.
 */
package com.renverel.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.GameHost;
import com.renverel.android.main.ndkActivity.NdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The rules the start rests on: tasks in order, none started while paused, init only at level 0. */
@RunWith(RobolectricTestRunner.class)
public class PreLaunchManagerTest {
    /**
     * Shared by every Task, so its order is the order of calls across tasks.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    class Task extends PreLaunchManager.ILaunchTask {
        final String name;

        Task(String name) {
            this.name = name;
        }

        public void Initialize(PreLaunchManager parent, NdkActivity activity, AndroidTools tools) { calls.add("init " + name); }
        public void Start() { calls.add("start " + name); }
        public void OnPause() { calls.add("pause " + name); }
        public void OnResume() { calls.add("resume " + name); }
        public void OnDestroy() { }
        public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus " + name); }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tasksRunInOrderAndNoneStartsWhilePaused() {
        GameActivity game = GameHost.launch().get();
        // No tools are passed; the recording tasks never use them.
        PreLaunchManager manager = new PreLaunchManager(game, null);
        manager.AddTask(new Task("A"));
        manager.AddTask(new Task("B"));
        // Start before any resume starts no task.
        manager.Start();
        manager.onTaskExecutionComplete(null); // before the first resume: waits
        idle();
        // After resume both tasks start. The completion reported earlier was held and is applied
        // now, which moves on from A to B.
        manager.OnResume();
        idle();
        // Only the current task B sees focus and pause.
        manager.onWindowFocusChanged(true);
        manager.OnPause();
        // Completing B while paused does not start native init, so mRenderer stays null.
        manager.onTaskExecutionComplete(null);
        idle();
        assertEquals(List.of("init A", "init B", "start A", "start B", "focus B", "pause B"), calls);
        assertNull(game.mRenderer);

        manager.OnResume();
        idle();
        assertNotNull(game.mRenderer); // no task left: native init queued
    }

    @Test
    public void nativeInitWaitsUntilBothResumedAndFocused() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        game.QueueNDKInitialization(); // pre-launch done while resumed but unfocused
        idle();
        assertNull(game.mRenderer);

        controller.windowFocusChanged(true);
        idle();
        Object renderer = game.mRenderer;
        assertNotNull(renderer);
        // Losing and regaining focus after init must not create a second renderer.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        idle();
        assertSame(renderer, game.mRenderer);
    }
}

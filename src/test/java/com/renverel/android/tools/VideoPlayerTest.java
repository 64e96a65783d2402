/*
 * Covers the intro video step, with GameHost reporting a 640×480 video as ready. The player helper
 * launches VideoPlayer with a path, resets the static firstTime, and points the static
 * videoCallback at the finished counter. The tests check sizing, ending by time, error, touch or
 * Back, resuming an interrupted video, and the filtered file list.
 */
package com.renverel.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The intro video step: VideoPlayerTask and the VideoPlayer it starts. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Counts calls to the video callback, which marks a normal end of the video.
     */
    int finished;

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A launch of the player with the given path, reporting to this test instead of the task. */
    private VideoPlayer player(String path) {
        VideoPlayer.firstTime = true;
        VideoPlayer.videoCallback = () -> finished++;
        Intent intent = new Intent().putExtra(VideoPlayer.VIDEO_PATH, path);
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup().windowFocusChanged(true).get();
    }

    private VideoPlayer playing() throws Exception {
        File video = File.createTempFile("intro", ".mp4");
        // Three bytes, so the file exists and is not empty.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        VideoPlayer player = player("file://" + video);
        GameHost.videoReady(player, 640, 480);
        return player;
    }

    /**
     * Measures the first child of the content view's first child with exact specs, and returns
     * width << 16 | height.
     */
    private static int measure(VideoPlayer player, int width, int height) {
        View surface = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        surface = ((ViewGroup) surface).getChildAt(0);
        surface.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return surface.getMeasuredWidth() << 16 | surface.getMeasuredHeight();
    }

    @Test
    public void playsLetterboxedAndItsEndHandsOnToTheNextStep() throws Exception {
        GameActivity game = GameHost.launch().get();
        GameHost.downloadSurfaceCreated(game);
        GameHost.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        VideoPlayer player = GameHost.startNext(game, VideoPlayer.class).get();
        MediaPlayer media = GameHost.videoReady(player, 640, 480);
        assertTrue(media.isPlaying());
        // 640×480 in 1280×720 scales by 720 / 480 = 1.5 to 960×720. The portrait spec gives the
        // same size, so the sizing treats the longer side as the width.
        assertEquals(960 << 16 | 720, measure(player, 1280, 720));
        assertEquals(960 << 16 | 720, measure(player, 720, 1280));

        // After 21 s of looper time the video has ended, and the game goes on to create its GL
        // view.
        idleFor(21000);
        assertTrue(player.isFinishing());
        GameHost.await(() -> game.mGLView != null);
    }

    @Test
    public void errorOrTouchPastNineSecondsEndsTheVideo() throws Exception {
        VideoPlayer player = playing();
        // An error ends the video through the callback.
        shadowOf((MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(player, "videoPlayer")).invokeErrorListener(1, 0);
        assertEquals(1, finished);

        player = playing();
        idleFor(8000);
        // At 8 s a touch does not end the video; at 9.5 s one does, which gives the second
        // callback.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(player.isFinishing());
        idleFor(1500);
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(player.isFinishing());
        assertEquals(2, finished);
    }

    @Test
    public void backSetsTheExitFlagAndVolumeKeysAreLeftToTheSystem() throws Exception {
        VideoPlayer player = playing();
        // Volume returns false for the system; other keys are consumed without setting the exit
        // flag.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_A, null));
        assertFalse(VideoPlayer.m_bExitApp);
        // Back sets m_bExitApp and ends through the callback.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(VideoPlayer.m_bExitApp);
        assertEquals(1, finished);
    }

    @Test
    public void interruptedPlaybackResumesAtTheFurthestPosition() throws Exception {
        VideoPlayer first = playing();
        idleFor(12000);
        // Stopping with false ends without the callback, and m_bWorkingState stays set so the step
        // can relaunch the player.
        first.stopVideo(false);
        assertTrue(first.isFinishing());
        assertEquals(0, finished);
        assertTrue(VideoPlayer.m_bWorkingState);

        // relaunched as VideoPlayerTask.OnResume does, with the stored path
        MediaPlayer media = GameHost.videoReady(player(""), 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, media.getCurrentPosition());
    }

    @Test
    public void fileListHidesTheAlwFiles() throws Exception {
        VideoPlayer player = player("");
        for (String name : new String[]{"alw.bin", "save.dat", "alw.res", "alw.ogp"})
            new File(player.getFilesDir(), name).createNewFile();
        // The three alw. files are left out of the list; save.dat remains.
        assertArrayEquals(new String[]{"save.dat"}, player.fileList());
    }
}

/*
 * Drives the download step end to end under Robolectric. Each test sets free space and Wi-Fi
 * through GameHost, launches GameActivity and fires the pre-launch surface callback, so
 * DownloadActivityInternal.init picks a state. Assertions read the latest dialog's view tree by
 * text, the next started activity (the video player, which shows that startup went on) and
 * published/pack.txt unpacked under external storage, whose text names the resolution served. The
 * download runs on a background thread, so tests poll with GameHost.await while idling the main
 * looper.
 */
package com.renmelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.GameHost;
import com.renverel.android.tools.AndroidTools;
import com.renverel.android.tools.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The asset download step, from ADCTask's surface callback to the hand-back to startup. */
@RunWith(RobolectricTestRunner.class)
public class AssetDownloadTest {
    GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Clears the statics an earlier launch left, restores 600 MB free with Wi-Fi and starts
        // the pack server once per process.
        GameHost.reset();
    }

    private void start(long freeBytes, boolean wifi) {
        GameHost.device(freeBytes, wifi);
        game = GameHost.launch().get();
        // Runs init on the test thread; setState only posts the screen to the main looper, which a
        // later idle or await runs.
        GameHost.downloadSurfaceCreated(game);
    }

    /**
     * Depth-first search for the first view of the class. A null text matches by class alone;
     * otherwise the view is read as a TextView and its text must be equal.
     */
    private static <T extends View> T find(View view, Class<T> cls, String text) {
        if (cls.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text)))
            return cls.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View shown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), TextView.class, text);
    }

    /** Waits for startup to go on: the intro video is the next activity started. */
    private Intent nextStep() throws Exception {
        // peekNextStartedActivity leaves the intent queued while polling. getNextStartedActivity
        // then removes it, so a later nextStep waits for a new start.
        GameHost.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String pack() throws Exception {
        File dir = new File(new AndroidTools(game).getExternalStorageDir());
        assertTrue(new File(dir, GameHost.VIDEO).isFile());
        return new String(Files.readAllBytes(new File(dir, "published/pack.txt").toPath()));
    }

    @Test
    public void downloadsThePackForTheScreenWithProgressThenStartupGoesOn() throws Exception {
        // 600 << 20 is 629145600 bytes, above GAME_DATA_SIZE of 525969708, so the space check
        // passes and Wi-Fi goes straight to the download screen.
        start(600L << 20, true);
        CustomProgressBar bar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CustomProgressBar.class, null);

        assertTrue(nextStep().getStringExtra(VideoPlayer.VIDEO_PATH).endsWith(GameHost.VIDEO));
        assertEquals(GameHost.SCREEN, pack());
        // Progress is bytes read over the content length, so it is exactly 1 after the whole pack
        // is read.
        assertEquals(1f, (float) ReflectionHelpers.getField(bar, "progress"), 0f);
    }

    @Test
    public void notEnoughSpaceShowsItsMessageAndDownloadsNothing() throws Exception {
        // 4096 bytes short; device rounds down to whole blocks, so the registered space stays
        // below what the check needs.
        start(DownloadActivityInternal.GAME_DATA_SIZE - 4096, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown("Not enough space") != null);
        assertNull(shown("Download anyway"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void withoutWifiWarnsAndDownloadAnywayDownloads() throws Exception {
        start(600L << 20, false);

        shown("Download anyway").performClick();

        nextStep();
        assertEquals(GameHost.SCREEN, pack());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        start(600L << 20, false);
        // No 1x1 pack is served, so the download fails and Download failed is shown. The
        // resolution is read when startDownload builds the URL, so setting SCREEN before Retry
        // makes the retry fetch a real pack.
        DownloadActivityInternal.getMainActivity().setTestModeResolution("1x1");
        shown("Download anyway").performClick();
        GameHost.await(() -> shown("Download failed") != null);

        DownloadActivityInternal.getMainActivity().setTestModeResolution(GameHost.SCREEN);
        shown("Retry").performClick();

        nextStep();
        assertEquals(GameHost.SCREEN, pack());
    }

    @Test
    public void testModePickDownloadsThatResolutionAndCancelGoesOn() throws Exception {
        start(600L << 20, false);
        GameHost.device(600L << 20, true);
        // Test mode is forced here because init only chooses it from the build constant.
        DownloadActivityInternal.getMainActivity().setState(DownloadActivityInternal.STATE_TEST_MODE);
        assertTrue(shown("TEST MODE") != null);

        shown("1280x720").performClick();
        nextStep();
        assertEquals("1280x720", pack());

        // A second launch in the same test shows that cancelling the test-mode dialog also lets
        // startup go on.
        start(600L << 20, false);
        DownloadActivityInternal.getMainActivity().setState(DownloadActivityInternal.STATE_TEST_MODE);
        ShadowDialog.getLatestDialog().cancel();
        nextStep();
    }
}

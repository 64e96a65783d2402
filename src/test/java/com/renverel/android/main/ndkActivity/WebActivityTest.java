/*
 * Covers the web page the engine opens. The first test follows AndroidTools.OpenURL from the
 * booted game into WebActivity, then checks progress, reopening on game resume and closing. The
 * second test uses the LoadThread shadow to check which thread loads the page, and that Back and
 * Del both close it and clear the static m_bWorkingState.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ea.nfshp.GameActivity;
import com.ea.nfshp.R;
import com.renverel.android.tools.AndroidTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The in-game web page that the engine opens through AndroidTools.OpenURL. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Robolectric's WebView shadow only records the URL, so nothing is fetched from this address.
     */
    static final String URL = "http://localhost:18089/news.html";

    @Test
    public void openUrlShowsThePageWithProgressAndReopensOnResumeUntilClosed() throws Exception {
        ActivityController<GameActivity> game = GameHost.boot();
        AndroidTools.OpenURL(URL);
        // While the page is open the game's GL view renders only on request.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, game.get().mGLView.getRenderMode());
        WebActivity web = GameHost.startNext(game.get(), WebActivity.class).get();

        WebView page = web.findViewById(R.id.mainWebView);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        ProgressBar bar = web.findViewById(R.id.progressBarWeb);
        // Progress arrives through the chrome client, and the bar is updated on the main looper,
        // hence the idle before the check.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, bar.getProgress());
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        assertEquals(View.GONE, bar.getVisibility());

        // While the page is still open, a pause and resume of the game starts WebActivity again
        // with the same URL.
        game.pause().resume();
        assertEquals(URL, shadowOf(game.get()).getNextStartedActivity().getStringExtra("URL"));

        web.findViewById(R.id.imageBack).performClick();
        assertTrue(web.isFinishing());
        // Once the page is closed by its back image, a resume starts nothing.
        game.pause().resume();
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    /** Notes the thread that loads a page. */
    @Implements(WebView.class)
    public static class LoadThread extends ShadowWebView {
        /**
         * Static so the test can read it after setup; each load overwrites it.
         */
        static Thread thread;

        @Implementation
        protected void loadUrl(String url) {
            thread = Thread.currentThread();
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = LoadThread.class)
    public void loadsOnTheUiThreadAndBackAndDelKeysClose() throws Exception {
        GameHost.reset();
        // Each key gets a fresh activity, which sets m_bWorkingState on open and clears it on
        // close.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DEL}) {
            Intent intent = new Intent().putExtra("URL", URL);
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertTrue(WebActivity.m_bWorkingState);
            assertSame(Looper.getMainLooper().getThread(), LoadThread.thread);
            assertTrue(web.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(web.isFinishing());
            assertFalse(WebActivity.m_bWorkingState);
        }
    }
}

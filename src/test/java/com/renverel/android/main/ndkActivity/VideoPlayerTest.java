/*
 * Two launches of VideoPlayer with the same intent: the first is stopped, and the second must not
 * finish when its surface is created, so state from an ended video does not stop the next one.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The engine's own video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void aVideoAfterAnEndedOnePlays() throws Exception {
        GameHost.reset();
        Intent intent = new Intent().putExtra("vpath", File.createTempFile("intro", ".mp4").getPath());
        Robolectric.buildActivity(VideoPlayer.class, intent).setup().get().stopVideo();

        VideoPlayer next = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        next.surfaceCreated(null);
        assertFalse(next.isFinishing());
    }
}

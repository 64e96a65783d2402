/*
 * Loads the native audio library, captures native standard error with EngineLog and records the
 * time and a copy of every AudioTrack write. The test starts FModPlayer and checks three things.
 * The first buffer is 16384 zero bytes filled through the engine callback with userData 7. Pausing
 * stops writes and pauses the track. Resuming after setSilenceTime waits at least that long before
 * the next write.
 */
package com.renverel.android.fmod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.renverel.android.main.ndkActivity.EngineLog;
import com.renverel.android.main.ndkActivity.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's audio stream, started as the engine starts it. */
@RunWith(RobolectricTestRunner.class)
public class FModPlayerTest {
    /**
     * Synchronized because the listener runs on the audio thread while the test reads the lists.
     */
    final List<Long> writes = Collections.synchronizedList(new ArrayList<>());
    final List<byte[]> data = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("audio_init");
        EngineLog.start();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            writes.add(System.currentTimeMillis());
            // A copy is kept in case the buffer is reused for the next write.
            data.add(audio.clone());
        });
    }

    @After
    public void tearDown() throws Exception {
        FModPlayer.setPaused(true);
        ReflectionHelpers.setStaticField(FModPlayer.class, "mPreviousBufferLen", 0); // no later resume restarts it
        EngineLog.stop();
    }

    @Test
    public void playsWhatTheEngineFillsPausesAndResumesAfterTheSilence() throws Exception {
        // The buffer size 16384 and user data 7 reappear in the first write's length and in the
        // logged callback line.
        new FModPlayer().initAudioTrack(22050, 2, 16384, 7);
        GameHost.await(() -> writes.size() > 0);
        AudioTrack track = ReflectionHelpers.getStaticField(FModPlayer.class, "mPlayer");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        assertArrayEquals(new byte[16384], data.get(0));
        assertTrue(EngineLog.has("engine: audioCallback 16384 bytes userData=7"));

        FModPlayer.setPaused(true);
        int written = writes.size();
        // No new writes during 50 ms shows the write loop stopped while paused.
        Thread.sleep(50);
        assertEquals(written, writes.size());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());

        FModPlayer.setSilenceTime(200);
        long resumed = System.currentTimeMillis();
        FModPlayer.setPaused(false);
        GameHost.await(() -> writes.size() > written);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // With a silence time of 200, the first write after resuming comes at least 200 ms after
        // setPaused(false).
        assertTrue(writes.get(written) - resumed >= 200);
    }
}

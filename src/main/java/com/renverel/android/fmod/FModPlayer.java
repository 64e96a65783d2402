/*
 * Streams mono PCM audio filled by a native callback into an Android AudioTrack on a dedicated
 * max-priority thread. initAudioTrack stores the user data, tears down any running thread and
 * track, then builds and starts a streaming track and spawns a BufferThread that repeatedly asks
 * audioCallback to fill one shared byte array and writes it to the track. All state is static, so
 * every instance shares one track, thread and buffer. Pausing joins the thread and flushes the
 * track, while resuming spawns a fresh thread, optionally delayed by setSilenceTime.
 */
package com.renverel.android.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class FModPlayer {

    private static AudioTrack mPlayer = null;
    private static BufferThread mThread = null;
    private static boolean isPaused = false;
    /**
     * Byte size of the last started track; zero means no track was ever started, which blocks
     * resume.
     */
    private static int mPreviousBufferLen = 0;
    private static int mLastUserData = 0;
    private static byte[] mAudioBuffer = null;
    private static int silenceAfterResume = 0;

    public static native boolean audioCallback(byte[] buffer, int userData);

    private static void pause() {
        // The writer loop is stopped and joined first so no write runs while the track is paused
        // and flushed.
        if (mThread != null && !isPaused) {
            stopAudioThread();
            mPlayer.pause();
            mPlayer.flush();
            isPaused = true;
        }
    }

    private void playerRelease() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private static void resume() {
        if(isPaused && mPreviousBufferLen != 0) {
            if(mThread == null) {
                startNewAudioThread(mLastUserData);
            }
            mPlayer.play();
            isPaused = false;
        }
    }

    public static void setPaused(boolean p) {
        Log.v("togglePause", String.valueOf(isPaused));
        if(!p) resume();
        else pause();
        // Assigned even when pause or resume returned early, so the flag follows the request
        // rather than the track's state.
        isPaused = p;
    }

    public static void setSilenceTime(int nTime) {
        // Milliseconds of output to drop, applied only to the next thread started.
        silenceAfterResume = nTime;
    }

    private void startAudioTrack(int nFreq, int nAudioFormat, int bufferLen) {
        final int minBufferSize = AudioTrack.getMinBufferSize(nFreq, AudioFormat.CHANNEL_OUT_MONO, nAudioFormat);
        // For example, a request of 2048 bytes against a minimum of 4096 builds a 4096-byte track,
        // and that size is stored for the buffer.
        if (minBufferSize > bufferLen) {
            System.err.println("FMOD Audio buffer length mismatch: " + bufferLen + ", when " + minBufferSize + " is minimum.");
            bufferLen = minBufferSize;
        }
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, nFreq, AudioFormat.CHANNEL_OUT_MONO, nAudioFormat, bufferLen, AudioTrack.MODE_STREAM);
        mPlayer.play();
        FModPlayer.mPreviousBufferLen = bufferLen;
        startNewAudioThread(FModPlayer.mLastUserData);
    }

    private static void startNewAudioThread(int userData) {
        // Allocated once and reused by every later thread.
        if (FModPlayer.mAudioBuffer == null)
            FModPlayer.mAudioBuffer = new byte[FModPlayer.mPreviousBufferLen];
        FModPlayer.mThread = new BufferThread(FModPlayer.mAudioBuffer, userData, silenceAfterResume);
        FModPlayer.mThread.setRunning(true);
        FModPlayer.mThread.setPriority(Thread.MAX_PRIORITY);
        FModPlayer.mThread.start();
        // Cleared so only the first thread after setSilenceTime skips output.
        silenceAfterResume = 0;
    }

    private static void stopAudioThread() {
        if (mThread != null) {
            // The loop reads this volatile flag each pass, so join waits for at most one more fill
            // and write.
            mThread.setRunning(false);
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    private void stopAudioTrack() {
        stopAudioThread();
        playerRelease();
    }

    synchronized void initAudioTrack(int nFreq, int nAudioFormat, int bufferLen, int userData) {
        // Stored before startAudioTrack, which passes it to the new thread.
        FModPlayer.mLastUserData = userData;
        stopAudioTrack();
        startAudioTrack(nFreq, nAudioFormat, bufferLen);
    }

    private static class BufferThread extends Thread {
        private final byte[] audioBuffer;
        private final int userData;
        private final long nPlayStartTime;
        private int nToSkip;
        private volatile boolean mIsRunning;

        public BufferThread(final byte[] audioBuffer, final int userData, final int nToSkip) {
            this.mIsRunning = false;
            this.audioBuffer = audioBuffer;
            this.userData = userData;
            this.nToSkip = nToSkip;
            this.nPlayStartTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            while (this.mIsRunning) {
                // Buffers are filled but not written until the silence period (ms) has elapsed
                if (FModPlayer.audioCallback(this.audioBuffer, this.userData))
                    if (nToSkip == 0 || System.currentTimeMillis() - nPlayStartTime >= nToSkip) {
                        // With nToSkip 500, buffers filled before 500 ms are dropped; zeroing it
                        // skips the time check on later passes.
                        nToSkip = 0;
                        FModPlayer.mPlayer.write(this.audioBuffer, 0, this.audioBuffer.length);
                    }

            }
        }

        public void setRunning(final boolean mIsRunning) {
            this.mIsRunning = mIsRunning;
        }
    }
}

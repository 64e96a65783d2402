package com.renverel.android.tools;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ea.nfshp.FlexionActivity;
import com.ea.nfshp.GameActivity;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Plays one video file full screen and ends itself, reporting to videoCallback, on completion,
 * error, Back, pause or a touch after the unskippable part.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback {

    interface VideoCallback {
        void onVideoFinished();
    }

    /**
     * Static, so the launching task can register before the activity exists; cleared after it
     * fires once in stopVideo(true).
     */
    public static VideoCallback videoCallback;

    /**
     * True from onCreate until the video ends; while true, VideoPlayerTask.OnResume launches this
     * activity again.
     */
    static boolean m_bWorkingState = false;
    /**
     * Set by Back before the finish callback runs, which then exits the process instead of moving
     * on.
     */
    static boolean m_bExitApp = false;

    public static final String VIDEO_PATH = "vpath";

    /**
     * Static: only the first focus gain of a launch starts playback; reset by
     * VideoPlayerTask.onVideoFinished.
     */
    public static boolean firstTime = true;

    /**
     * Milliseconds, compared with MediaPlayer.getCurrentPosition(): touches in the first 9 s do
     * not skip.
     */
    private static final int UNSKIPPABLE_VIDEO_PORTION = 9000;

    // size of the video
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    // flags to let us know that the video is stopped or finished so we
    // can clean up these resources if and when the app goes into the background
    private boolean isVideoStopped = false;
    private boolean isVideoReady = false;
    private boolean isVideoSizeKnown = false;


    // main video_player bits
    private FrameLayout videoView = null;
    private SurfaceView videoViewSurface = null;
    private SurfaceHolder videoViewHolder = null;
    private MediaPlayer videoPlayer = null;

    // our current position in the movie and the path
    static String m_videoPath;
    /**
     * Furthest position reached before an interrupted stop; -1 means play from the start.
     */
    private static int m_currentPosition = -1;

    @Override
	public String[] fileList() {
		// Returns the base list minus every entry named alw.bin, alw.res or alw.ogp, counted first
		// to size the array.
		String[] allFiles = super.fileList();
		int reducedLength = 0;
		for (String s : allFiles) {
			if (!"alw.bin".equals(s) && !"alw.res".equals(s)
					&& !"alw.ogp".equals(s))
				reducedLength++;
		}

		int index = 0;
		String[] reducedFiles = new String[reducedLength];
		for (String s : allFiles) {
			if (!"alw.bin".equals(s) && !"alw.res".equals(s)
					&& !"alw.ogp".equals(s))
				reducedFiles[index++] = s;
		}
		return reducedFiles;
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!FlexionActivity.a(this)) {
            super.onCreate(savedInstanceState);
            ((GameActivity) (Object) this).finish();
        } else {
            m_bWorkingState = true;
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        if (!FlexionActivity.c(this)) {
            super.onDestroy();
            ((GameActivity) (Object) this).finish();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Must be set before stopVideo, whose callback posts the code that reads it.
                m_bExitApp = true;
                stopVideo(true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Not consumed, so the system still changes the volume; all other keys are
                // swallowed.
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Ends playback as finished (end = true), so the callback fires and the working state
        // clears.
        stopVideo(true);
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        if (!FlexionActivity.b(this)) {
            super.onResume();
            ((GameActivity) (Object) this).finish();
        } else {
            super.onResume();
            resumeVideo();
        }
    }


    //
    // onTouchEvent
    //
    // Launch the next task after the video view
    //
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int l_currentPosition = videoPlayer == null ? 0 : videoPlayer.getCurrentPosition();
        // Skipping only once past 9000 ms; with no player the position counts as 0 and nothing
        // happens.
        if (l_currentPosition > UNSKIPPABLE_VIDEO_PORTION)
            stopVideo(true);
        return false;
    }
    //
    // onWindowFocusChanged
    //
    // Called by Android when the window focus changes
    //
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
       
        // if we just got the focus, and it's the first time, start the video
        if(firstTime) {
            if (hasFocus) {
                String videoPath = getIntent().getStringExtra(VIDEO_PATH);
                // An empty path asks to reuse the last static path, as VideoPlayerTask.OnResume
                // sends when relaunching.
                if (videoPath.length() == 0 && m_videoPath != null) {
                    videoPath = m_videoPath;
                }
                prepareAndStartVideo(videoPath);
            } else {
                // Losing focus before the first gain only saves the position; the callback is not
                // fired.
                stopVideo(false);
            }
            firstTime = false;
        }

    }

    // Utility function used to pause the video
    public void pauseVideo() {
        if (videoPlayer != null) videoPlayer.pause();
    }

    // Utility function used to prepare & Start the video
    public void prepareAndStartVideo(String videoPath) {

        // Stored statically: playVideo reads it once the surface exists, and a relaunch reuses it.
        m_videoPath = videoPath;
        // create the main view
        // note: it has to be a FrameLayout for the SurfaceView to work
        if (videoView == null
                || videoViewSurface == null
                || videoViewHolder == null) {
            videoView = new FrameLayout(this);
            videoViewSurface = new VideoSurfaceView(this);
            videoView.addView(videoViewSurface, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT,
                    Gravity.CENTER_HORIZONTAL));
            videoViewHolder = videoViewSurface.getHolder();
            videoViewHolder.addCallback(this);
            // Needed by MediaPlayer display on older platform versions; newer ones set it
            // automatically.
            videoViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // add the view to display the movie, but keep the screen on
        videoView.setKeepScreenOn(true);
        setContentView(videoView);
        videoView.requestFocus(); 
    }

    // Utility function uses to resume the video
    public void resumeVideo() {
        if (videoPlayer != null && !videoPlayer.isPlaying() && isVideoReady && isVideoSizeKnown) {
            videoPlayer.start();
        }
    }

    // Utility function used to stop the video at the end of completion
    public void stopVideo() {
        stopVideo(true);
    }

    // Utility function used to stop the video mid-playback (on pause, etc)
    public void stopVideo(boolean end) {

        // if we haven't stopped yet
        if (!isVideoStopped) {
            // cleanup
            isVideoStopped = true;
            if (!end && videoPlayer != null) {
                // Read before releaseMediaPlayer and kept only if further, so resuming never moves
                // backwards.
                int l_currentPosition = videoPlayer.getCurrentPosition();
                if (l_currentPosition > m_currentPosition) {
                    m_currentPosition = l_currentPosition;
                }
            }
            cleanUpVideo();
            releaseMediaPlayer();
            // A real end clears all static state so the next launch starts fresh, and fires the
            // callback at most once.
            if (end) {
                m_bWorkingState = false;
                m_videoPath = null;
                m_currentPosition = -1;
                if (videoCallback != null) {
                    videoCallback.onVideoFinished();
                    videoCallback = null;
                }
            }
            // and kill ourselves
            finish();
        }
    }

    //
    // SurfaceHolder.Callback methods
    //

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {

    }
    //
    // surfaceCreated()
    //
    // Called by Android when the surface is created.  At that point we're ready to create the
    // MediaPlayer and start the video.
    //
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Playback waits for the surface, because setDisplay needs a valid holder.
        playVideo();
    }
    @Override
    public void surfaceDestroyed (SurfaceHolder holder) {

    }

    //
    // playVideo
    //
    // Called to kickoff main video_player playback
    //
    private void playVideo() {
        if(m_videoPath != null) {

            // cleanup video from before
            cleanUpVideo();
        
            try {
                // create a new media player
                videoPlayer = new MediaPlayer();
                videoPlayer.setScreenOnWhilePlaying(true);
                m_videoPath = m_videoPath.replace("file:///", "/");
                try (FileInputStream fin = new FileInputStream(m_videoPath)) {
                    FileDescriptor fd = fin.getFD();
                    videoPlayer.setDataSource(fd);
                }
                videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopVideo(true);
                        return false;
                    }
                });
                videoPlayer.setDisplay(videoViewHolder);
                videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopVideo(true);
                    }
                });
                videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // we're now ready to go
                        isVideoReady = true;
                        // Prepared and size-changed arrive in either order; whichever comes second
                        // starts playback.
                        if (isVideoReady && isVideoSizeKnown) {
                            startVideo();
                        }
                    }
                });
                videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

                        isVideoSizeKnown = true;
                        mVideoWidth = width;
                        mVideoHeight = height;
                        if (isVideoReady && isVideoSizeKnown) {
                            startVideo();
                        }
                    }
                });
                videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                videoPlayer.prepareAsync();
            } catch (Throwable e) {
                e.printStackTrace();
                stopVideo(true);
            }
        }
    }

    //
    // releaseMediaPlayer
    //
    // Releases the MediaPlayer, if any
    //
    private void releaseMediaPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Nulled so later stop or release calls do nothing.
            videoPlayer = null;
        }
    }

    //
    // startVideo
    //
    // Called when the MediaPlayer is ready to start
    //
    private void startVideo() {

        // Start the MediaPlayer
        if (videoPlayer != null) {
            try {
                // Sizes the surface buffer to the video before the first frame.
                videoViewHolder.setFixedSize(mVideoWidth, mVideoHeight);
                if (m_currentPosition != -1) {
                    videoPlayer.seekTo(m_currentPosition);
                }
                videoPlayer.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //
    // cleanUpVideo
    //
    // Called to cleanup the main movie resources
    //
    private void cleanUpVideo() {

        // reset the video state
        mVideoHeight = 0;
        mVideoWidth = 0;
        isVideoReady = false;
        isVideoSizeKnown = false;
    }
    // Video surface view that keeps the aspect ratio of the video
    private class VideoSurfaceView extends SurfaceView {

        public VideoSurfaceView(Context context) {
            super(context);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // getDefaultSize uses the video size only when the parent leaves that dimension
            // unspecified.
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

            // Forces landscape: a 720x1280 slot is treated as 1280x720.
            if (width < height) {
                width = height;
                height = getDefaultSize(mVideoWidth, widthMeasureSpec);
            }

            if (mVideoWidth > 0 && mVideoHeight > 0) {

                // Letterboxes within the slot by comparing cross products, e.g. 640x480 video in
                // 1280x720 gives width 720*640/480 = 960.
                if ( mVideoWidth * height  > width * mVideoHeight ) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
   

}

/*
 * Full-screen activity that plays the video file named by the "vpath" intent extra on a
 * SurfaceView and then closes. onCreate installs the view, and once its surface exists
 * surfaceCreated builds a MediaPlayer and prepares it asynchronously. Playback starts only after
 * both the prepared callback and the size-changed callback have fired, in either order.
 * Completion, playback errors, pausing the activity and a touch after the first 9000 ms all lead
 * to stopVideo, which releases the player, notifies the static videoCallback and finishes the
 * activity. The surface's measured size is computed from the video dimensions recorded by the size
 * callback.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback
{
    final private static String TAG = "VideoPlayer";
    /**
     * Milliseconds of playback, compared with getCurrentPosition, during which a touch does not
     * end the video.
     */
    private static final int UNSKIPPABLE_VIDEO_PORTION = 9000;
    /**
     * Set by stopVideo so that a surface created after a stop ends the activity with killApp true
     * instead of starting playback.
     */
    private boolean            videoStopCalled         = false;    
    
    
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Both flags must be true before startVideo or resumeVideo will start playback.
	 */
	private boolean isVideoReady = false;
	private boolean isVideoSizeKnown = false;
    
    private FrameLayout 		videoView 			= null;
    SurfaceView 			    videoViewSurface	= null;
    SurfaceHolder 			    videoViewHolder 	= null;
    MediaPlayer					videoPlayer			= null;
    private String			    videoPath			= null;
    
    
    static interface VideoCallback {
    	public void onVideoFinished(boolean killApp);
    }
    
    /**
     * Static, so every instance shares it; each stopVideo call reports to it if it is set.
     */
    static VideoCallback videoCallback = null;
    
    
    // ---------------------------------------------------------------------------------------------
    //
    // Life cycle events
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("vpath");
        
        prepareAndStartVideo(videoPath);
    }
    
    
    // ---------------------------------------------------------------------------------------------
    //
    // Video prepare and start
    //
    // ---------------------------------------------------------------------------------------------
    
    public void prepareAndStartVideo(String path)
    {
    	videoPath = path;
    	 
    	// Only the first call builds the views; later calls reuse them and only set the path and
    	// content view again.
    	if (videoView == null || videoViewSurface == null || videoViewHolder == null)
    	{
    		videoView = new FrameLayout (this);
            videoViewSurface = new VideoSurfaceView(this);
            videoView.addView(videoViewSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
            
            videoViewHolder = videoViewSurface.getHolder();
            videoViewHolder.addCallback(this);
            videoViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	}
    	
    	// Installing the view creates its surface later, and surfaceCreated then calls playVideo.
    	setContentView(videoView);
    }

	private void playVideo() 
	{
		// With no path nothing is prepared, so the activity shows an empty surface.
		if (videoPath != null)
		{
			// Resets the size and ready flags so the start gate waits for this player's own
			// callbacks.
			cleanUpVideo();			
			
			try {
				videoPlayer = new MediaPlayer();
				videoPlayer.setScreenOnWhilePlaying(true);
				
		        videoPath = videoPath.replace("file:///", "/");

				// The stream is closed when this block ends, after setDataSource has received its
				// descriptor.
				try (FileInputStream fin = new FileInputStream(videoPath)) {
		    	FileDescriptor fd = fin.getFD();        
		    	videoPlayer.setDataSource(fd);
				}
		    	
		    	videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()	
				{
					
					public boolean onError(MediaPlayer mp, int what, int extra) 
					{					
						stopVideo();
						return false;
					}
							
				});

				videoPlayer.setDisplay(videoViewHolder);
		    	videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		    	{
					
					public void onCompletion(MediaPlayer mp) 
					{
						stopVideo();
					}
				
		    	});
	
		    	videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		    	{
		    	  
					public void onPrepared(MediaPlayer mp) 
		        	{
		        		Log.v(TAG, "prepareAndStartVideo()::OnPrepared");
		        		isVideoReady = true;
		        		// Whichever of this callback and the size callback fires second finds both
		        		// flags set and starts playback.
		        		if( isVideoReady && isVideoSizeKnown ) {
		        		    startVideo();
		        		}
					}
		    	});
		    	
		    	videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
		    	{
		            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
		            {
		            	Log.v(TAG, "prepareAndStartVideo()::OnVideoSizeChanged("+width+","+height+")");
		                isVideoSizeKnown = true;
		                mVideoWidth = width;
		                mVideoHeight = height;
		                if (isVideoReady && isVideoSizeKnown) {
		            	    startVideo();
		                }
		            }
		    	});
		    	
		    	videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    	// prepareAsync returns at once; an exception thrown while setting up the player is
		    	// caught below and stops the video.
		    	videoPlayer.prepareAsync();
			}
			catch (Throwable t) 
			{
				t.printStackTrace();
				stopVideo();
			}
		}
	}

	private void startVideo() 
	{
		if (videoPlayer != null)
		{	
			try {
				Log.v(TAG, "startVideo()");
				// Sizes the surface buffer to the recorded video dimensions, for example 1280x720,
				// before playback starts.
				videoViewHolder.setFixedSize(mVideoWidth, mVideoHeight);
            	videoPlayer.start();
			}
			catch (Throwable t) 
			{
				t.printStackTrace();
			}
		}
	}
	
	public void pauseVideo() {
		if (videoPlayer != null) {
			Log.v(TAG, "pauseVideo");
			videoPlayer.pause();
		}
	}
	
	public void resumeVideo() {
		// A player that is still preparing is not started here; the prepared and size callbacks
		// start it instead.
		if (videoPlayer != null && !videoPlayer.isPlaying() && isVideoReady && isVideoSizeKnown ) {
			Log.v(TAG, "resumeVideo");
			videoPlayer.start();
		}
	}
	
	private void releaseMediaPlayer() {
		if (videoPlayer != null) {
			videoPlayer.release();
			// Nulling the field makes the null checks in the other methods skip the released
			// player.
			videoPlayer = null;		    
		}
	}

	private void cleanUpVideo() {
		mVideoHeight = 0;
		mVideoWidth = 0;
		isVideoReady = false;
		isVideoSizeKnown = false;
	}
	
	public void stopVideo() {
		stopVideo( false );
	}

	/**
	 * killApp is only passed on to the callback; the player is released before the callback runs
	 * and the activity finishes afterwards.
	 */
	public void stopVideo(boolean killApp) {
		Log.v(TAG, "stopVideo()");
		videoStopCalled = true;
		cleanUpVideo();
		releaseMediaPlayer();		
		
		if ( videoCallback != null )
			videoCallback.onVideoFinished( killApp );
		
		finish();
	}
	
	
	
	// ---------------------------------------------------------------------------------------------
    //
    // Activity callbacks
    //
    // ---------------------------------------------------------------------------------------------

	@Override
	protected void onPause() {
		super.onPause();
		// Stop the player and close the Activity so the video cannot be continued later
		stopVideo();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume no player exists yet, so this does nothing.
		resumeVideo();
	}
	
	// Consume all keys except back and volume
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return false;
		
	    // Returning true marks every other key as handled, so it has no effect while the video
	    // plays.
	    return true;
    }
	
	
	// ---------------------------------------------------------------------------------------------
    //
    // Video CallBacks
    //
    // ---------------------------------------------------------------------------------------------
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		// With no player the position stays 0, so a touch cannot stop the video. A touch at 9500
		// ms stops it, one at exactly 9000 ms does not.
		int iCurPosition = 0;
		if (videoPlayer != null) {
		iCurPosition = videoPlayer.getCurrentPosition();
		}
		if (iCurPosition > UNSKIPPABLE_VIDEO_PORTION)
		{
			stopVideo();
		}
		return false;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.v(TAG, "videoSurfaceCreated()");
		if (!videoStopCalled)
			playVideo();
		else
			stopVideo( true );
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}
	

    // ---------------------------------------------------------------------------------------------
    //
    // Video surface view class
    //
    // ---------------------------------------------------------------------------------------------
	
	private class VideoSurfaceView extends SurfaceView 
	{
		public VideoSurfaceView(Context context) 
		{	
			super(context);
		}

	    /**
	     * Measures the surface to fill the space the parent offers, turned to landscape, and then
	     * shrinks one side to keep the video's aspect ratio.
	     */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	    {
	        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
	        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
	        
	        // Until the video size is known the default sizes are used unchanged.
	        if (mVideoWidth > 0 && mVideoHeight > 0) 
	        {
	        	// Swaps the sides so the width is the longer one, for example a 1080x1920 offer
	        	// becomes 1920x1080.
	        	if (width < height)
	        	{
	        	    int temp = width;
	        	    width = height;
	        	    height = temp;
		            
	        	}
	        	
	            // Compares the two aspect ratios by cross-multiplying. For a 640x480 video in
	            // 1920x1080, 640*1080=691200 is less than 480*1920=921600, so the width becomes
	            // 640*1080/480=1440 (integer division).
	            if ( mVideoWidth * height  > mVideoHeight * width ) {
	                // too tall, decrease height
	                height = mVideoHeight * width / mVideoWidth;
	            } else if ( mVideoWidth * height  < mVideoHeight * width ) {
	                // too wide, decrease width
	                width = mVideoWidth * height / mVideoHeight;
	            }


	        }
	        setMeasuredDimension(width, height);
	    }
	}

}

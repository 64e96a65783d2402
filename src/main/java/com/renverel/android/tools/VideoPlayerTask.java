/*
 * Runs the intro video as a pre-launch step: Start opens the player activity on a fixed file under
 * external storage, and the player reports back through onVideoFinished. Initialize must run
 * first, because it registers this task as the player's static callback and creates the Handler
 * used later.
 */
package com.renverel.android.tools;

import android.content.Intent;
import android.os.Handler;

import com.renverel.android.main.ndkActivity.NdkActivity;

public class VideoPlayerTask extends PreLaunchManager.ILaunchTask implements VideoPlayer.VideoCallback {

	private Handler mHandler;
    private NdkActivity mActivity;
    private AndroidTools mTools;
    private PreLaunchManager mManager;
	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
        
    }
    
	@Override
	public void Initialize(PreLaunchManager pManager, NdkActivity activity, AndroidTools tools) {
        VideoPlayer.videoCallback = this;
		mActivity = activity;
		mTools = tools;
        mManager = pManager;
		mHandler = new Handler();
	}

	@Override
	public void OnDestroy() {
	    
	}

	@Override
	public void OnPause() {
	    
	}

	@Override
	public void OnResume() {
	    // While the player's working flag is still set, the video is reopened after a resume.
	    if (VideoPlayer.m_bWorkingState) {
    		Intent videoPlayerConfig = new Intent(mActivity, VideoPlayer.class);
            // An empty path tells the player to reuse the path it kept from the earlier run.
            videoPlayerConfig.putExtra(VideoPlayer.VIDEO_PATH, "");
    		mActivity.startActivity(videoPlayerConfig);
	    }
	}

	@Override
	public void Start() {
	    String vPath = "file://" + mTools.getExternalStorageDir() + "/published/video/nfshp_intro.mp4";
		Intent videoPlayerConfig = new Intent(mActivity, VideoPlayer.class);
		videoPlayerConfig.putExtra(VideoPlayer.VIDEO_PATH, vPath);
		mActivity.startActivity(videoPlayerConfig);
	}

    @Override
    public void onVideoFinished() {
        // Clearing the callback and resetting firstTime lets a later Start play a video again.
        VideoPlayer.videoCallback = null;
        VideoPlayer.firstTime = true;
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // The back key sets this flag in the player, so leaving the video quits the whole
                // app instead of moving on to the next task.
                if (VideoPlayer.m_bExitApp) {
                    mActivity.finish();
                    System.exit(0);
                } else {
                    mManager.onTaskExecutionComplete(VideoPlayerTask.this);
                }
            }
        });
    }

}

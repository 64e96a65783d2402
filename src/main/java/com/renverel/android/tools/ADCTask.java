/*
 * Shows a GLSurfaceView so a GL context exists, hands that context to a DownloadActivity, and
 * waits for its onResult callback. PreLaunchManager calls Initialize in AddTask and calls Start
 * when this task's turn comes. Lifecycle and focus calls are passed on to the surface and the
 * download object while they exist. A result of -1 blanks the screen and reports completion to the
 * manager; any other result ends the process.
 */
package com.renverel.android.tools;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.renverel.android.main.ndkActivity.NdkActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ADCTask extends PreLaunchManager.ILaunchTask implements IDownloadActivity {

	private NdkActivity mActivity;
	private PreLaunchManager mManager = null;
	private ADCRenderer renderer;
	private GLSurfaceView glSurfaceView;
	/**
	 * Created in Start and set to null in onResult, so each forwarding method checks it first.
	 */
	private DownloadActivity m_DownloadActivity = null;
	
	@Override
	public void Initialize(PreLaunchManager manager, NdkActivity activity, AndroidTools tools) {
		mManager = manager;
		mActivity = activity;
	}

	@Override
	public void OnDestroy() {
		if(m_DownloadActivity != null)
		{
			m_DownloadActivity.onDestroy();
		}
	}

	@Override
	public void OnPause() {
		// Only the surface is paused. The download object gets nothing here.
		if(glSurfaceView != null)
		{
			glSurfaceView.onPause();
		}
	}

	@Override
	public void OnResume() {
		if(m_DownloadActivity != null)
		{
			m_DownloadActivity.onResume();
		}
		if(glSurfaceView != null)
		{
			glSurfaceView.onResume();
		}
	}

	@Override
	public void Start() {
		// We need a surfaceView to issue the renderer to create an onGlContext
		glSurfaceView = new GLSurfaceView(mActivity);
		renderer = new ADCRenderer();
		glSurfaceView.setRenderer(renderer);		
		mActivity.setContentView(glSurfaceView);
		// Must exist before the renderer's onSurfaceCreated, which runs on the GL thread and uses
		// it.
		m_DownloadActivity = new DownloadActivity(mActivity);

	}

	/**
     * Renderer used to get the EGL context of the main GL surface
     */
    private final class ADCRenderer implements GLSurfaceView.Renderer {
    	
    	GL10 glContext;

		@Override
		public void onDrawFrame(GL10 gl) {
		}
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {		
		}

		@Override
		public void onSurfaceCreated(GL10 onGlContext, EGLConfig config) {		
			// Passes this task as the IDownloadActivity that receives onResult.
			m_DownloadActivity.init(mActivity, ADCTask.this, mActivity, onGlContext);
			glContext = onGlContext;
		}
    }
	@Override
	public void onResult(String assetPath, int result)
	{       
        System.out.println( "ADCTask::onResult: assetPath="+assetPath+" result="+result );
        
        // Destroyed before the result is examined, whichever branch follows.
        m_DownloadActivity.destroyDownloadActvity();
        m_DownloadActivity = null;
        
        if(result == -1) {
			// setContentView must run on the UI thread, so the blank view is posted there. The
			// manager then posts the next task to its own handler.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = new View(mActivity);
					mActivity.setContentView(view);
				}
			});
			
			mManager.onTaskExecutionComplete( this);
			
		} else {
			// Any result other than -1 ends the process with status 0.
			System.exit(0);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining focus resumes the download object, just as OnResume does.
		if( hasFocus ) {
			if(m_DownloadActivity != null)	{
				m_DownloadActivity.onResume();
			}
		}
	}
}

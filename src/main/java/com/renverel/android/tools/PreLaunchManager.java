package com.renverel.android.tools;

import android.os.Handler;

import com.renverel.android.main.ndkActivity.NdkActivity;

import java.util.ArrayList;

/** Pre-Launch Manager is a barebone manager in charge of handling tasks to run before launching/initializing
 * the core NDK library.
 * The pattern is very simple:
 *  - Tasks are run one after the other, in the order they were added
 *  - A task has to call onTaskExecutionComplete() when its execution is complete
 *  - Once no task is left, the NDK initialization is queued on the activity
 */
public class PreLaunchManager
{
	// Is the application currently paused ?
	// While paused, the next task is not started until the application is visible again
	private boolean mbIsPaused = true;
	
	// This flag describes if the next task execution should be carried out the next time the game resumes
	private boolean mbPendingNextTask = false;
	/**
	 * Posts to the thread that built the manager, which needs a Looper.
	 */
	private final Handler handler;

	
	private NdkActivity mActivity;
	private AndroidTools mTools;
	private ILaunchTask mCurrentTask = null;
	ArrayList<ILaunchTask> mTasks = new ArrayList<>();
	
	/** These abstract methods are a simple back and forth callback system between the
	 * PreLaunch manager and Activity
	 *
	 */
	public static abstract class ILaunchTask {
		public abstract void Initialize( PreLaunchManager parent, NdkActivity activity, AndroidTools tools);
		public abstract void Start();
		public abstract void OnPause();
		public abstract void OnResume();
		public abstract void OnDestroy();
		public abstract void onWindowFocusChanged(boolean hasFocus);
	}
	
	public PreLaunchManager( NdkActivity activity, AndroidTools tools )
	{
		mActivity = activity;
		mTools = tools;

		handler = new Handler();
	}

	public void AddTask( ILaunchTask task )
	{
		// Each task is initialized when added, before Start.
		task.Initialize( this, mActivity , mTools);
		mTasks.add( task );
	}
	
	public void OnDestroy()
	{
		if( mCurrentTask != null )
		{
			mCurrentTask.OnDestroy();
		}
	}

	public void OnPause()
	{
		if( mCurrentTask != null )
		{
			mCurrentTask.OnPause();
		}
		mbIsPaused = true;
	}
	
	public void OnResume() {
		mbIsPaused = false;
		if( mCurrentTask != null ) {
			mCurrentTask.OnResume();
		}
		if( mbPendingNextTask == true) {
			// Start the task that was postponed while paused
			mbPendingNextTask = false;
			// Passing null is fine because the argument is ignored.
			onTaskExecutionComplete(null);
		}
	}

	// Launch the manager
	public void Start()
	{
		_StartNextTask();
	}
	
	private void _StartNextTask()
	{
		if( mTasks.size() > 0 )
		{
			// Tasks are removed as they start, so none runs twice. An empty list queues NDK
			// initialization, including when Start is called with no tasks.
			mCurrentTask = mTasks.get( 0 );
			mTasks.remove( 0 );
			mCurrentTask.Start();
		}
		else
		{
			mActivity.QueueNDKInitialization();
		}
	}

	/**
	 * The task argument is ignored. Posting lets a task that finishes on another thread advance on
	 * the handler's thread. mbIsPaused starts true, so a completion before the first OnResume
	 * waits for it.
	 */
	public void onTaskExecutionComplete(  ILaunchTask task ) {

				handler.post(new Runnable() {
			public void run() {
				mCurrentTask = null;
				if (mbIsPaused) {
					// Do not run other tasks while we are paused
					mbPendingNextTask = true;
				} else {
					_StartNextTask();
				}
			}
		});
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if( mCurrentTask != null ) {
			mCurrentTask.onWindowFocusChanged(hasFocus);
		}
	}


}

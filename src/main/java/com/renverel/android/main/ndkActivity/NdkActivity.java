/*
 * Activity that drives the native game. Its onCreate hook stores the asset manager, vibrator and
 * version name, then starts a pre-launch task manager. Native setup waits until that manager is
 * cleared and the activity is both resumed and focused. iPauseLevel counts pause sources: a
 * lifecycle pause or a focus loss adds one, a resume or a focus gain subtracts one. When it
 * reaches 0, the renderer and GL view are created and native initialization is queued on the GL
 * thread. Later changes to 1 and back to 0 send suspend and resume events on the GL thread.
 */
package com.renverel.android.main.ndkActivity;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.ea.nfshp.FlexionActivity;
import com.ea.nfshp.GameActivity;
import com.renverel.android.fmod.FModPlayer;
import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.tools.AndroidTools;
import com.renverel.android.tools.DeviceTaskInitializer;
import com.renverel.android.tools.PreLaunchManager;
import com.renverel.android.tools.VideoPlayerTask;

public class NdkActivity extends CrossActivity {

    /**
     * Static so getAssetManagerS and getVibrator can serve callers that hold no activity
     * reference.
     */
    static AssetManager _assetManager;
    static Vibrator _vibrator;
    /**
     * Set by NdkGLSurfaceView.InitNDK on the GL thread. Input handlers and the renderer ignore
     * events until it is true.
     */
    static boolean isNdkInitialized = false;
    static boolean isAppPaused = false;
    public NdkRenderer mRenderer = null;
    /**
     * Number of rendered frames before suspend and resume events reach native code; the renderer
     * stops counting here.
     */
    public static final int UNPAUSABLE_TICKS = 10;

    public static final String PREFS_NAME = "GamePrefsFile";

    private Handler _handler;

    /**
     * Starts at 2: one for not yet resumed, one for no focus. Example: onResume takes it to 1,
     * focus gain to 0, and initialization is posted.
     */
    private int iPauseLevel = 2;
    int iTickCounter = 0;
    protected View mCurrentView = null;

    private NdkRenderer CreateRenderer() {
        return new NdkRenderer(this, _appName, _dataFolderName, _versionName);
    }

    private NdkGLSurfaceView CreateSurfaceView() {
        return new NdkGLSurfaceView(this, mRenderer, getAppName(), _dataFolderName, _versionName);
    }

    /**
     * The renderer is created first because the view's constructor hands it to setRenderer. The
     * view is shown before queueEvent so InitNDK runs on that view's GL thread.
     */
    private void _QueueNDKInitialization() {
        mRenderer = CreateRenderer();
        mGLView = CreateSurfaceView();
        setDisplayableView(mGLView);
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                ((NdkGLSurfaceView) mGLView).InitNDK();
            }
        });

    }

    public static AssetManager getAssetManagerS() {
        return _assetManager;
    }

    public static Vibrator getVibrator() {
        return _vibrator;
    }

    /**
     * Clearing m_launchManager stops lifecycle forwarding to it and lets onResumeApp post
     * initialization. Setup runs only when fully unpaused and not yet done, so repeated calls do
     * nothing.
     */
    public void QueueNDKInitialization() {
        m_launchManager = null;
        if (iPauseLevel == 0 && mRenderer == null)
            _QueueNDKInitialization();
    }

    /**
     * Rendering becomes on-demand, so frames stop until requestRender is called.
     */
    public void StopRender() {
        if (mGLView != null)
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * setKeepScreenOn has to run on the UI thread, and InitNDK calls this from the GL thread.
     */
    public void keepScreenOn(final boolean keep) {
        if (mGLView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGLView.setKeepScreenOn(keep);
                }
            });

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mGLView only exists after initialization, hence the isNdkInitialized guard.
        if (isNdkInitialized)
            ((NdkGLSurfaceView) mGLView).CheckTheKeyboardStatus();
    }


    @Override
    protected final void onCreate() {
        System.out.println("----------------------------------JJJJJJJJJJJJORDAN========+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        assert (_appName != "");
        // Builds and caches the data path that the renderer and view receive later.
        _dataFolderName = getDataDirectory();

        _assetManager = getAssets();
        _vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        _handler = new Handler();
        ParseVersionName();
        // A scaling of 1.0 makes the NativeMethods size getters return raw pixels and leaves touch
        // coordinates unscaled.
        _scaling = 1.0f;

        tools = new AndroidTools(this);

        m_launchManager = new PreLaunchManager(this, tools);
        DeviceTaskInitializer.InitHandsetTasks(m_launchManager);

        m_launchManager.AddTask(new VideoPlayerTask());

        // Tasks must be added before Start. Native setup begins only after the launch flow calls
        // QueueNDKInitialization.
        m_launchManager.Start();


    }

    @Override
    protected void onDestroy() {
        // For an invalid launch the activity just finishes. Otherwise the whole process is killed
        // without calling the base onDestroy, which also discards native state.
        if (!FlexionActivity.isValidLaunch(this)) {
            super.onDestroy();
            ((GameActivity) this).finish();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Order: launch manager, then pause counter, then base pause, then the GL view. OnSurfaceLost
     * is queued before the view pauses.
     */
    @Override
    protected void onPause() {

        if (m_launchManager != null)
            m_launchManager.OnPause();

        onPauseApp();

        super.onPause();

        if (mCurrentView instanceof GLSurfaceView) {
            final NdkGLSurfaceView glSurfaceView = (NdkGLSurfaceView) mCurrentView;

            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    NativeMethods.OnSurfaceLost();
                    FModPlayer.setSilenceTime(750);
                }
            });

            // requestRender before onPause wakes the GL thread once more, so the queued work can
            // run even in on-demand mode.
            glSurfaceView.requestRender();
            glSurfaceView.onPause();
        }
    }

    /**
     * Only the step from 0 to 1 acts; further pauses just raise the count. Queuing on the GL
     * thread keeps isAppPaused and audio changes in order with Render.
     */
    public void onPauseApp() {
        iPauseLevel++;

        if (iPauseLevel == 1) {
            if (mRenderer != null) {
                final NdkGLSurfaceView glSurfaceView = (NdkGLSurfaceView) mCurrentView;
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        isAppPaused = true;
                        FModPlayer.setPaused(true);

                        // A pause during the first UNPAUSABLE_TICKS frames is not reported to
                        // native code.
                        if (iTickCounter >= UNPAUSABLE_TICKS)
                            NativeMethods.OnEventSafe(EventConstants.EVT_APP_SUSPEND, -1, (char) 0, 0, 0);
                        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {

        // An invalid resume finishes the activity instead of resuming it.
        if (!FlexionActivity.isValidResume(this)) {
            super.onResume();
            ((GameActivity) this).finish();
            return;
        }

        if (m_launchManager != null)
            m_launchManager.OnResume();


        super.onResume();
        if (mCurrentView instanceof GLSurfaceView)
            ((GLSurfaceView) mCurrentView).onResume();

        onResumeApp();


        if (WebActivity.m_bWorkingState)
            AndroidTools.OpenURL(WebActivity.m_URL);
    }

    /**
     * Only the step from 1 to 0 acts. Without a renderer, initialization is posted only if the
     * launch manager is already gone; otherwise the launch flow starts it later. Posting runs it
     * after the current callback returns.
     */
    public void onResumeApp() {
        iPauseLevel--;

        if (iPauseLevel == 0) {
            if (mRenderer == null) {
                if (m_launchManager == null) {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            QueueNDKInitialization();
                        }
                    });
                }
            } else {
                final NdkGLSurfaceView glSurfaceView = (NdkGLSurfaceView) mCurrentView;
                // Continuous mode is set before queuing, so the GL thread wakes and runs the
                // resume event.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        isAppPaused = false;

                        if (iTickCounter >= UNPAUSABLE_TICKS)
                            NativeMethods.OnEventSafe(EventConstants.EVT_APP_RESUME, -1, (char) 0, 0, 0);
                        FModPlayer.setPaused(false);

                    }
                });
            }
        }
    }

    /**
     * Focus uses the same counter as the lifecycle, so losing window focus suspends the game even
     * while the activity is resumed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (m_launchManager != null)
            m_launchManager.onWindowFocusChanged(hasFocus);

        if (!hasFocus)
            onPauseApp();
        else
            onResumeApp();
    }

    AndroidTools tools = null;
    PreLaunchManager m_launchManager = null;

    /**
     * mCurrentView is the view that onPause, onPauseApp and onResumeApp treat as the GL surface.
     */
    public void setDisplayableView(View view) {
        mCurrentView = view;
        setContentView(view);
        view.requestFocus();
    }
}

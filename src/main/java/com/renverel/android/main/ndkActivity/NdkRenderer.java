/*
 * Renderer that drives the native frame loop. On each frame, if the surface is landscape, native
 * code is initialized and the app is not paused, it refreshes the keyboard state and calls native
 * Render. It also counts frames in the activity up to UNPAUSABLE_TICKS. Landscape is decided in
 * onSurfaceChanged, so frames before the first size change render nothing.
 */
package com.renverel.android.main.ndkActivity;

import android.view.ViewParent;

import com.renverel.android.main.crossActivity.CrossRenderer;

import javax.microedition.khronos.opengles.GL10;

class NdkRenderer extends CrossRenderer {
    String _versionName;
    NdkActivity context;
    private boolean mbLandscapeMode = false;

    public NdkRenderer(NdkActivity context, String sAppName, String sAppDataPath, String sAppVer) {
        _versionName = sAppVer;
        this.context = context;
    }

    public ViewParent GetViewRoot() {
        // getRootView on a root view returns that same root, so the result is the root view's
        // parent.
        return ((ViewParent) context.mGLView.getRootView().getRootView()).getParent();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!mbLandscapeMode)
            return;

        if (NdkActivity.isNdkInitialized && NdkActivity.isAppPaused == false) {
            // Catching Throwable means a failing frame is logged and later frames still run.
            try {
                ((NdkGLSurfaceView) context.mGLView).CheckTheKeyboardStatus();

                NativeMethods.Render();

                if (context.iTickCounter < NdkActivity.UNPAUSABLE_TICKS)
                    context.iTickCounter++;
            }
            catch (Throwable e) {
                System.err.println("Tick failed.");

                e.printStackTrace();
            }
        }

        // Yields after every frame, skipped ones included.
        Thread.yield();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A square surface counts as landscape; 1080x1920 does not, so frames are skipped until
        // the size changes.
        mbLandscapeMode = (width >= height);
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl) {
        super.onSurfaceCreated(gl);
    }

}//end of class

package com.renverel.android.main.crossActivity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer base for CrossGLSurfaceView. Subclasses override the one-argument onSurfaceCreated,
 * which the platform's two-argument call hands on to.
 */
public class CrossRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated(gl);
    }

    public void onSurfaceCreated(GL10 gl) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}

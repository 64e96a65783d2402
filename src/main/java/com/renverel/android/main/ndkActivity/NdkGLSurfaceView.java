/*
 * GL surface view that loads the native libraries and initializes native code once on the GL
 * thread. It then turns key, touch and keyboard-configuration changes into native events. Input
 * callbacks arrive on the UI thread and are passed to the GL thread through queueEvent, so native
 * calls share the rendering thread. The static mRenderer and NdkActivity.isNdkInitialized are
 * shared with the activity and the renderer. Keyboard state comes from the configuration and is
 * compared with the last value sent, so only changes produce events.
 */
package com.renverel.android.main.ndkActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renverel.android.main.crossActivity.CrossGLSurfaceView;
import com.renverel.android.main.crossActivity.CrossKeyEvent;
import com.renverel.android.main.crossActivity.CrossMotionEvent;
import com.renverel.android.sensors.SensorsManager;
import com.renverel.android.ttffont.TTFAndroid;

class NdkGLSurfaceView extends CrossGLSurfaceView {

    /**
     * Static, so each new view replaces the renderer seen through this field.
     */
    public static NdkRenderer mRenderer;
    /**
     * -1 means nothing has been sent yet; the next keyboard check will always send. It is reset on
     * pause.
     */
    private int m_iKeyboardLastState = -1;

    String _appName;
    String _dataFolderName;
    private final NdkActivity context;

    /**
     * Learned meaning of navigationHidden and hardKeyboardHidden being equal: -1 unknown, 0 or 1
     * once seen. It is stored in preferences.
     */
    private int m_i21CombinationMeaning = -1;
    public SensorsManager m_SensorManager = null;


    public NdkGLSurfaceView(NdkActivity context, NdkRenderer renderer, String sAppname, String sAppDataPath, String sAppVer) {
        super(context);

        this.context = context;
        _appName = sAppname;
        _dataFolderName = sAppDataPath;
        mRenderer = renderer;
        setRenderer(mRenderer);
    }

    /**
     * When the two flags are equal, the keyboard counts as up only if navigation is shown, and
     * that meaning is recorded. With navigation shown and keyboard hidden, it is up when the
     * meaning is 1 or still unknown. Every other case counts as down. Example: first both NO gives
     * meaning 0, state 1, OPEN; later NO/YES gives state 0, HIDE.
     */
    void CheckTheKeyboardStatus() {
        boolean isKeyboardUp_new = false;
        Configuration config = getResources().getConfiguration();

        if (config.navigationHidden == config.hardKeyboardHidden) {
            // Only the first learned meaning is written to preferences; later matches update the
            // field only.
            boolean saveState = (m_i21CombinationMeaning == -1);
            if (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
                m_i21CombinationMeaning = 0;
                isKeyboardUp_new = true;
            } else {
                m_i21CombinationMeaning = 1;
                isKeyboardUp_new = false;
            }

            if (saveState) {
                SharedPreferences settings = context.getSharedPreferences(NdkActivity.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("m_i21CombinationMeaning", m_i21CombinationMeaning);
                editor.commit();
            }

        } else if (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO && config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            if (m_i21CombinationMeaning != -1)
                isKeyboardUp_new = (m_i21CombinationMeaning == 1);
            else
                isKeyboardUp_new = true;
        } else if (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES && config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            isKeyboardUp_new = false;
        }

        int iKeyboardState_new = isKeyboardUp_new ? 1 : 0;
        boolean sendInfo = false;

        // An event is sent only on change. The initial -1 makes the first call after creation or
        // pause always send.
        if (iKeyboardState_new != m_iKeyboardLastState)
            sendInfo = true;
        m_iKeyboardLastState = iKeyboardState_new;

        if (sendInfo) {
            NativeMethods.OnEventSafe(isKeyboardUp_new ? EventConstants.EVT_KEYBOARD_OPEN : EventConstants.EVT_KEYBOARD_HIDE,
                    -1,
                    (char) 0,
                    0,
                    0);
        }
    }

    /**
     * Guarded by a static flag, so only the first call does work. It restores the learned keyboard
     * meaning, loads the libraries and sets the exit callback. It then passes the screen size,
     * registers the accelerometer and initializes the tools. Finally it calls native Init and
     * sends APP_START.
     */
    public void InitNDK() {
        if (NdkActivity.isNdkInitialized == false) {
            //load the m_i21CombinationMeaning which was determined earlier
            SharedPreferences settings = context.getSharedPreferences(NdkActivity.PREFS_NAME, Context.MODE_PRIVATE);
            m_i21CombinationMeaning = settings.getInt("m_i21CombinationMeaning", -1);

            try {
                // The extra networking library loads only when the build value Multiplayer is
                // exactly "true".
                if (context.tools.GetBuildConfigurationValue("Multiplayer").equals("true"))
                    NativeMethods.LoadLibrary("SDL_net");

                NativeMethods.LoadLibrary("audio_init");
                NativeMethods.LoadLibrary("nfshp");
                // Reached only if every load succeeds. A failure is printed and not rethrown, and
                // mbAllLibsLoaded stays false, so OnEventSafe returns false.
                NativeMethods.SetAllLibrariesInitialized();
            }
            catch (Throwable e) {
                System.err.println("Native LoadLibrary failed.");
                e.printStackTrace();
            }

            NativeMethods.setNdkActivityInterface(new NdkActivityInterface() {
                @Override
                public void Exit() {
                    // A native Exit finishes the activity, which leads to NdkActivity.onDestroy.
                    context.finish();
                }
            });

            context.keepScreenOn(true);
            // Height and width are passed in swapped order, and the NativeMethods getters read
            // them back swapped. Example: width 1920 with scaling 1.0 gives GetScreenWidth 1920.
            NativeMethods.setResolution(context.getHeight(), context.getWidth(), context.getScaling());
            String path = context.getApkFilePath();

            m_SensorManager = SensorsManager.getInstance(context);
            m_SensorManager.registerSensor(Sensor.TYPE_ACCELEROMETER);

            context.tools.Init();
            TTFAndroid ttfAndroid = new TTFAndroid();

            // Native Init receives the APK path, data folder, version name and the renderer
            // object.
            NativeMethods.Init(path, _dataFolderName, mRenderer._versionName, mRenderer);
            NativeMethods.OnEventSafe(EventConstants.EVT_APP_START, -1, (char) 0, 0, 0);
            NativeMethods.EnableDeviceSpecificFeatures(Build.DEVICE, Build.MODEL);

            // Sends the initial keyboard state, because m_iKeyboardLastState differs from it at
            // this point.
            CheckTheKeyboardStatus();

            // Set last, so input handlers and the renderer skip everything until setup has
            // finished.
            NdkActivity.isNdkInitialized = true;
        }
    }

    @Override
    public boolean onKeyDown(final int iKeyCode, CrossKeyEvent event) {
        boolean result = false;

        // Volume keys and any key before initialization return false, so the system handles them.
        // The key code is narrowed to a 16-bit char, and Alt is sent as flag 1.
        if (iKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN && iKeyCode != KeyEvent.KEYCODE_VOLUME_UP && NdkActivity.isNdkInitialized) {
            // repeated key events are consumed without being forwarded
            if (event.getRepeatCount() <= 0) {
                int iFlags = 0;

                if (event.isAltPressed())
                    iFlags = 1;

                final int iFlags_final = iFlags;

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        NativeMethods.OnEventSafe(EventConstants.EVT_KEY_PRESS,
                                -1,
                                (char) iKeyCode,
                                iFlags_final,
                                0);
                    }
                });
            }

            // The key is reported as handled even when a repeat was dropped.
            result = true;
        }

        return result;
    }

    @Override
    public boolean onKeyUp(final int iKeyCode, CrossKeyEvent event) {
        boolean result = false;

        // Same rules as onKeyDown, but the event sent is EVT_KEY_RELEASE.
        if (iKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN && iKeyCode != KeyEvent.KEYCODE_VOLUME_UP
                && NdkActivity.isNdkInitialized) {
            // repeated key events are consumed without being forwarded
            if (event.getRepeatCount() <= 0) {
                int iFlags = 0;
                if (event.isAltPressed())
                    iFlags = 1;

                final int iFlags_final = iFlags;

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        NativeMethods.OnEventSafe(EventConstants.EVT_KEY_RELEASE,
                                -1,
                                (char) iKeyCode,
                                iFlags_final,
                                0);

                    }
                });
            }

            result = true;
        }

        return result;
    }

    @Override
    public void onPause() {
        // Clearing the last state makes the first keyboard check after resume send the state
        // again.
        m_iKeyboardLastState = -1;
        if (m_SensorManager != null) {
            m_SensorManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes in the reverse order of onPause: the surface first, then the sensors.
        super.onResume();
        if (m_SensorManager != null) {
            m_SensorManager.onResume();

        }
    }

    /**
     * Returns false before initialization. Afterwards down, up and move are forwarded as pen or
     * touch-pad events; other actions are consumed without an event.
     */
    @Override
    public boolean onTouchEvent(final CrossMotionEvent event) {
        boolean retval;

        if (NdkActivity.isNdkInitialized == false)
            retval = false;
        else {

            final boolean bIsTouchPad = event.IsTouchPadEvent();

            final int iAction = event.getAction();
            // x in the high 16 bits, y in the low 16 bits
            final int params = (Math.round(event.getRawX() / NativeMethods.GetScaling()) << 16)
                    | (Math.round(event.getRawY() / NativeMethods.GetScaling()) & 0xFFFF);

            switch (iAction) {

                case MotionEvent.ACTION_DOWN: {

                    queueEvent(new Runnable() {
                        public void run() {
                            if (bIsTouchPad)

                                NativeMethods.OnEventSafe(EventConstants.EVT_TOUCH_PAD_DOWN,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());
                            else
                                NativeMethods.OnEventSafe(EventConstants.EVT_PEN_DOWN,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());
                        }
                    });
                }


                break;

                case MotionEvent.ACTION_UP: {
                    queueEvent(new Runnable() {
                        public void run() {
                            if (bIsTouchPad)

                                NativeMethods.OnEventSafe(EventConstants.EVT_TOUCH_PAD_UP,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());
                            else
                                NativeMethods.OnEventSafe(EventConstants.EVT_PEN_UP,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());
                        }

                    });

                }
                break;
                case MotionEvent.ACTION_MOVE: {

                    queueEvent(new Runnable() {
                        public void run() {
                            if (bIsTouchPad)

                                NativeMethods.OnEventSafe(EventConstants.EVT_TOUCH_PAD_MOVE,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());
                            else
                                NativeMethods.OnEventSafe(EventConstants.EVT_PEN_MOVE,
                                        event.getPointer(),
                                        (char) 0,
                                        params,
                                        event.getPointerCount());

                        }
                    });
                }

                break;

                default:
                    break;
            }


            retval = true;
        }

        return retval;
    }

    /**
     * Trackball events are consumed and never forwarded.
     */
    @Override
    public boolean onTrackballEvent(CrossMotionEvent event) {
        //should not get irritated if this event is fired.
        return true;
    }//end of method

}

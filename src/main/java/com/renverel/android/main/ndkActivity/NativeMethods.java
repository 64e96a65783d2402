/*
 * Static bridge between Java and the native game code. It declares the native entry points and
 * offers static helpers the native side can call: screen size, scaling, exit and library loading.
 * Screen values and the exit callback are static state, filled in by the surface view during
 * native initialization. OnEventSafe passes events on only after mbAllLibsLoaded is set; before
 * that it returns false without entering native code.
 */
package com.renverel.android.main.ndkActivity;

public class NativeMethods {

    static int scrWidth;
    static int scrHeight;
    static float _scaling;
    static NdkActivityInterface _ndkActivityInterface;

    public static void setNdkActivityInterface(NdkActivityInterface ndkActivityInterface) {
        _ndkActivityInterface = ndkActivityInterface;
    }

    /**
     * Divides scrHeight by the scaling and rounds. Example: 1080 with scaling 1.5 gives 720.
     * Because setResolution is called with height and width swapped, this yields the activity
     * width.
     */
    static int GetScreenWidth() {
        return Math.round(scrHeight / _scaling);
    }

    /**
     * Same calculation as GetScreenWidth, but using scrWidth.
     */
    static int GetScreenHeight() {
        return Math.round(scrWidth / _scaling);
    }

    /**
     * Stores raw values only; the getters apply the scaling when read.
     */
    public static void setResolution(int width, int height, float scaling) {
        scrWidth = width;
        scrHeight = height;
        _scaling = scaling;
    }

    static float GetScaling() {
        return _scaling;
    }

    /**
     * _ndkActivityInterface is set in InitNDK; a native Exit before that has no interface to call.
     */
    static int Exit() {
        _ndkActivityInterface.Exit();
        return 0;
    }

    /**
     * Errors from System.loadLibrary reach the caller, which catches them during initialization.
     */
    static void LoadLibrary(String libName) {
        System.loadLibrary(libName);
    }


    /**
     * Set once by SetAllLibrariesInitialized and never cleared in this class.
     */
    public static boolean mbAllLibsLoaded = false;

    public static void SetAllLibrariesInitialized() {
        mbAllLibsLoaded = true;
    }

    public static boolean OnEventSafe(short iEventType, int iParam1, char iParam2, int iParam3, int iParam4) {
        return (mbAllLibsLoaded ? OnEvent(iEventType, iParam1, iParam2, iParam3, iParam4) : false);
    }

    public static native boolean OnSurfaceLost();

    public static native void Init(String soPath, String strAppDataPath, String strAppVer, Object object);


    public static native void Render();

    public static native void Resize(int width, int height, int fullscreen);

    public static native boolean OnEvent(short iEventType, int iParam1, char iParam2, int iParam3, int iParam4);

    public static native void EnableDeviceSpecificFeatures(String strDeviceName, String strModelName);

    public static native void ReleaseApp();

}

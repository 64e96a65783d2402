/*
 * Sets up a full-screen, landscape activity without a title bar. It records the display size at
 * creation and then calls a no-argument onCreate hook for subclasses. Static fields hold the
 * package name and a data folder under external storage; the folder is created on first use and
 * shared with static helpers. It also reads versionName from the packaged manifest and finds the
 * installed APK path by package name. setAppName runs before the hook, so getDataDirectory and
 * getApkFilePath can rely on _appName once subclass code runs.
 */
package com.renverel.android.main.crossActivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class CrossActivity extends Activity {

    public CrossGLSurfaceView mGLView;
    /**
     * Holds the package name, set in onCreate(Bundle). It is static so getDataDirectory can build
     * paths without an instance.
     */
    public static String _appName;
    /**
     * Cache for getDataDirectory; null means the folder path has not been built yet.
     */
    public static String _dataFolderName = null;
    private static final String MANIFEST_VERSION_NAME = "versionName";
    public String _versionName;
    protected int _width, _height;
    protected float _scaling;

    /**
     * Builds <external storage>/Android/Data/<_appName> and caches its absolute path, so later
     * calls skip the file system. _appName must already be set. mkdir creates only one level,
     * which is why each parent is checked and created in turn.
     */
    public static String getDataDirectory() {
        if (_dataFolderName == null) {
            File fileFolder;
            String path = Environment.getExternalStorageDirectory().getPath();
            File AndroidDir = new File(path, "Android");
            if (!AndroidDir.exists())
                AndroidDir.mkdir();

            File dirDataApp = new File(AndroidDir.getAbsolutePath(), "Data");
            if (!dirDataApp.exists())
                dirDataApp.mkdir();

            fileFolder = new File(dirDataApp.getAbsolutePath(), _appName);
            if (!fileFolder.exists())
                fileFolder.mkdir();

            _dataFolderName = fileFolder.getAbsolutePath();
        }

        return _dataFolderName;
    }
    /**
     * Returns the textures_temp subfolder of the data directory, creating it if absent. The result
     * is not cached, so every call checks that it exists.
     */
    public static String getTexturesDataDirectory() {
    	String appDir = getDataDirectory();
    	File fileFolder = new File(appDir, "textures_temp");
    	if (!fileFolder.exists())
    		fileFolder.mkdir();
    	return fileFolder.getAbsolutePath();
    }
    /**
     * Hook for subclasses, called last in onCreate(Bundle), after window flags, orientation, app
     * name and screen size are set.
     */
    protected void onCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen, landscape, without title bar.
        getWindow().
                setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A window feature must be requested before any content view is set; content is only set
        // later, from the hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setAppName(getPackageName());

        // The size is the display's current size in pixels and may not yet reflect the landscape
        // request above.
        Display display = getWindowManager().getDefaultDisplay();
        this._width = display.getWidth();
        this._height = display.getHeight();

        onCreate();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setAppName(String appName) {
        _appName = appName;
    }

    public void setContentView(CrossGLSurfaceView glv) {
        super.setContentView(glv);
    }

    protected int GetScreenHeight() {
        return _height;
    }

    protected int GetScreenWidth() {
        return _width;
    }

    /**
     * Skips to the first start tag of the binary manifest. It returns null if there is none or if
     * the root is not manifest. Otherwise it stores the interned versionName attribute value in
     * _versionName. Exceptions while opening or reading are swallowed, and _versionName keeps its
     * previous value.
     */
    public String ParseVersionName() {
        try (XmlResourceParser xml = getAssets().openXmlResourceParser("AndroidManifest.xml")) {

            int event = XmlResourceParser.END_DOCUMENT;
            try {
                // The empty loop body only advances the parser; if next() throws, event keeps the
                // last value it read.
                while ((event = xml.next()) != XmlResourceParser.START_TAG && event != XmlResourceParser.END_DOCUMENT) {
                }
            } catch (Exception e) {
            }

            if (event != XmlResourceParser.START_TAG) {
                _versionName = null;
                return _versionName;
            }

            if (!xml.getName().equals("manifest")) {
                _versionName = null;
                return _versionName;
            }

            int versionNameIndex = -1;

            int attrCount = xml.getAttributeCount();
            // There is no break, so if the name occurs more than once the last match wins.
            for (int i = 0; i < attrCount; i++) {
                if (xml.getAttributeName(i).equals(MANIFEST_VERSION_NAME))
                    versionNameIndex = i;
            }

            _versionName = xml.getAttributeValue(versionNameIndex).intern();
        } catch (Exception e) {
        }

        return _versionName;
    }

    /**
     * The APK path is ApplicationInfo.sourceDir for the package named _appName. An unknown package
     * becomes a RuntimeException, so callers never get a null result.
     */
    public String getApkFilePath() {
        PackageManager manager = getPackageManager();
        ApplicationInfo info = null;
        try {
            info = manager.getApplicationInfo(_appName, 0);
        } catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        return info.sourceDir;
    }

    public String getAppName() {
        return _appName;
    }

    public int getHeight() {
        return _height;
    }

    public float getScaling() {
        return _scaling;
    }

    public int getWidth() {
        return _width;
    }

}

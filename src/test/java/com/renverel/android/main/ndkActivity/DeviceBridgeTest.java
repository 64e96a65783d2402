/*
 * Boots the game through every pre-launch step to native init, then checks what the engine can ask
 * of the device. AndroidTools and NativeMethods answers are compared with Robolectric's platform
 * values and build.config, and the data folders must be created. EngineLog captures what native
 * code prints, showing which OnEventSafe calls got through.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.tools.AndroidTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.Locale;

/** What the engine asks of the device (AndroidTools, NativeMethods) and the data folders. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    NdkActivity game;

    @Before
    public void setUp() throws Exception {
        EngineLog.start();
        // boot resets statics and walks download, intro video and GL thread, so tools and mGLView
        // exist afterwards.
        game = GameHost.boot().get();
    }

    @After
    public void tearDown() throws Exception {
        EngineLog.stop();
    }

    @Test
    public void deviceQueriesAnswerFromThePlatformAndBuildConfig() throws Exception {
        AndroidTools tools = game.tools;
        File external = Environment.getExternalStorageDirectory();
        // Lowercase data here; CrossActivity.getDataDirectory below uses Data, so the two folders
        // are different paths.
        assertEquals(external + "/Android/data/com.ea.nfshp", tools.getExternalStorageDir());
        assertTrue(new File(tools.getDocumentPath()).isDirectory());
        assertEquals("false", tools.GetBuildConfigurationValue("Multiplayer"));
        // A key missing from build.config gives an empty string, not null.
        assertEquals("", tools.GetBuildConfigurationValue("NoSuchKey"));
        // Changes the JVM default locale for the rest of this run.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", ReflectionHelpers.callInstanceMethod(tools, "getLanguage_2keycode"));
        assertEquals("français", tools.getLanguage());
        assertEquals(Build.DEVICE, tools.getDeviceName());
        assertEquals(Build.ID, tools.getHardwareID());
        assertEquals(Build.VERSION.RELEASE, tools.getVersion());
        assertEquals("1.0.0", tools.getVersionName());
        assertEquals("1.0.0", game.ParseVersionName());
        assertEquals("com.ea.nfshp", tools.getAppID());
        assertEquals(35, tools.getSDKVersion());

        WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
        assertEquals(0, AndroidTools.GetNetMask()); // no DHCP info: the failure gives 0
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The DHCP netmask int is returned unchanged.
        assertEquals(0x00FFFFFF, AndroidTools.GetNetMask());
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(0x0500007F, AndroidTools.GetSelfIPAddress());

        AndroidTools.AcquireBroadcastLock();
        WifiManager.MulticastLock lock = ReflectionHelpers.getStaticField(AndroidTools.class, "mcLock");
        // A second acquire keeps the same lock object held, so one release after two acquires
        // frees it.
        AndroidTools.AcquireBroadcastLock();
        assertTrue(lock == ReflectionHelpers.getStaticField(AndroidTools.class, "mcLock") && lock.isHeld());
        AndroidTools.ReleaseBroadcastLock();
        assertFalse(lock.isHeld());
        // Release also clears the static field, so the next acquire makes a new lock.
        assertNull(ReflectionHelpers.getStaticField(AndroidTools.class, "mcLock"));

        tools.setScreenTimeoutEnabled(true);
        // The setting reaches the view only after the main looper runs; timeout enabled means
        // keepScreenOn is false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.mGLView.getKeepScreenOn());
        tools.setScreenTimeoutEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.mGLView.getKeepScreenOn());
        tools.exitActivity();
        assertTrue(game.isFinishing());
    }

    @Test
    public void nativeBridgeSwapsAndScalesTheScreenDropsEarlyEventsAndExits() throws Exception {
        assertEquals(game.getWidth(), NativeMethods.GetScreenWidth());
        assertEquals(game.getHeight(), NativeMethods.GetScreenHeight());
        // Height and width are passed swapped with scale 2; the width that comes back is the width
        // divided by 2 and rounded, for example 471 gives round(235.5), which is 236.
        NativeMethods.setResolution(game.getHeight(), game.getWidth(), 2f);
        assertEquals(Math.round(game.getWidth() / 2f), NativeMethods.GetScreenWidth());

        // With the loaded flag false, OnEventSafe returns false and type 99 never reaches native
        // code, as the log check below confirms.
        NativeMethods.mbAllLibsLoaded = false;
        assertFalse(NativeMethods.OnEventSafe((short) 99, 1, (char) 2, 3, 4));
        NativeMethods.SetAllLibrariesInitialized();
        assertTrue(NativeMethods.OnEventSafe((short) 98, 1, (char) 2, 3, 4));
        assertFalse(EngineLog.has("engine: OnEvent type=99 1 2 3 4"));
        assertTrue(EngineLog.has("engine: OnEvent type=98 1 2 3 4"));

        // NativeMethods.Exit reaches the activity and finishes it.
        NativeMethods.Exit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void dataFoldersAreMadeUnderExternalStorage() {
        // The folder is created on first request, with textures_temp inside it.
        String data = Environment.getExternalStorageDirectory() + "/Android/Data/com.ea.nfshp";
        assertEquals(data, CrossActivity.getDataDirectory());
        assertTrue(new File(data).isDirectory());
        assertEquals(data + "/textures_temp", CrossActivity.getTexturesDataDirectory());
        assertTrue(new File(data, "textures_temp").isDirectory());
    }
}

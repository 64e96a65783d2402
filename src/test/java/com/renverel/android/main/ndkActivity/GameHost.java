package com.renverel.android.main.ndkActivity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;

import com.ea.nfshp.FlexionActivity;
import com.ea.nfshp.GameActivity;
import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.sensors.SensorsManager;
import com.renverel.android.tools.PreLaunchManager;
import com.renverel.android.tools.VideoPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import assetserver.AssetServer;

/**
 * Test helper: plays the host's parts of a launch (the GL surface and video surface callbacks,
 * media info, launching started activities) and clears the static state a launch leaves.
 */
public class GameHost {
    public static final String SCREEN = "470x320"; // Robolectric's default display, landscape
    public static final String VIDEO = "/published/video/nfshp_intro.mp4";
    public static File packs;

    /** A new launch in this process: statics cleared, launch check valid, device ready with an accelerometer. */
    public static void reset() throws IOException {
        NdkActivity.isNdkInitialized = false;
        NdkActivity.isAppPaused = false;
        NativeMethods.mbAllLibsLoaded = false;
        CrossActivity._dataFolderName = null;
        ReflectionHelpers.setStaticField(SensorsManager.class, "instance", null);
        VideoPlayer.firstTime = true;
        VideoPlayer.videoCallback = null;
        ReflectionHelpers.setStaticField(VideoPlayer.class, "m_bWorkingState", false);
        ReflectionHelpers.setStaticField(VideoPlayer.class, "m_bExitApp", false);
        ReflectionHelpers.setStaticField(VideoPlayer.class, "m_currentPosition", -1);
        WebActivity.m_bWorkingState = false;
        FlexionActivity.setValidForTest(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        device(600L << 20, true);
        servePacks();
    }

    /** Free bytes on external storage, and whether the active network is a connected Wi-Fi. */
    public static void device(long freeBytes, boolean wifi) {
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** The stand-in download server at build.config's ADCServerURL, with a pack per resolution. */
    private static void servePacks() throws IOException {
        if (packs != null)
            return;
        packs = Files.createTempDirectory("packs").toFile();
        for (String resolution : new String[]{SCREEN, "800x480", "1280x720"}) {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, resolution + ".zip")));
            zip.putNextEntry(new ZipEntry(VIDEO.substring(1)));
            byte[] video = new byte[64 * 1024];
            new Random(1).nextBytes(video);
            zip.write(video);
            zip.putNextEntry(new ZipEntry("published/pack.txt"));
            zip.write(resolution.getBytes());
            zip.close();
        }
        Properties config = new Properties();
        config.load(RuntimeEnvironment.getApplication().getAssets().open("build.config"));
        new AssetServer(config.getProperty("ADCServerURL"), packs);
    }

    /** A user's launch: created, started, resumed, shown and focused. */
    public static ActivityController<GameActivity> launch() {
        return Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true);
    }

    /** The host creates the pre-launch GL surface: ADCTask's renderer gets its callback. */
    public static void downloadSurfaceCreated(GameActivity activity) {
        Object task = ReflectionHelpers.getField(((NdkActivity) activity).m_launchManager, "mCurrentTask");
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(task, "renderer");
        renderer.onSurfaceCreated(null, null);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for what was queued on the view's GL thread, then runs what it posted. */
    public static void awaitGlThread(GLSurfaceView view) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        view.queueEvent(latch::countDown);
        if (!latch.await(10, TimeUnit.SECONDS))
            throw new AssertionError("GL thread timed out");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host launches the activity the game started, which then gets the focus. */
    public static <T extends android.app.Activity> ActivityController<T> startNext(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
    }

    /** The host creates the video surface and the media reports ready and its size. */
    public static MediaPlayer videoReady(VideoPlayer player, int width, int height) {
        player.surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer media = ReflectionHelpers.getField(player, "videoPlayer");
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(media, "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(media, width, height);
        return media;
    }

    /** A launch walked through every pre-launch step to native init on the GL thread. */
    public static ActivityController<GameActivity> boot() throws Exception {
        reset();
        ActivityController<GameActivity> game = launch();
        downloadSurfaceCreated(game.get());
        await(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        ActivityController<VideoPlayer> video = startNext(game.get(), VideoPlayer.class);
        videoReady(video.get(), 640, 480);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        await(() -> game.get().mGLView != null);
        awaitGlThread(game.get().mGLView);
        return game;
    }
}

/*
 * Tests the unpack step that runs after the download during launch, driven by the
 * AdditionalResources property. Each test launches a GameActivity, sets the property on the
 * activity's private tools field, walks the download step, then waits either for an activity to
 * start or for an error dialog. Results are read from three places: the external storage folder,
 * the latest dialog, and the ResourcesUnpacked flag in the GamePrefsFile preferences.
 */
package com.renverel.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The zip unpack step, run as the second pre-launch task after the download. */
@RunWith(RobolectricTestRunner.class)
public class ZipInstallerTaskTest {
    static final String UNPACKED = "published/extra/readme.txt";

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    /** Launches with the given AdditionalResources and walks the download step. */
    private AndroidTools launch(String template) {
        GameActivity game = GameHost.launch().get();
        // The property must be set before downloadSurfaceCreated, which walks the download step;
        // the unpack step follows it.
        AndroidTools tools = ReflectionHelpers.getField(game, "tools");
        tools.m_props.setProperty("AdditionalResources", template);
        GameHost.downloadSurfaceCreated(game);
        return tools;
    }

    private static boolean videoStarted() {
        // Robolectric's getNextStartedActivity consumes the recorded intent, so each true result
        // uses up one started activity.
        return shadowOf(AndroidTools.context).getNextStartedActivity() != null;
    }

    @Test
    public void shippedConfigHasNothingToUnpackAndGoesOn() throws Exception {
        // Uses the template from the build configuration, so this test holds only while that
        // configured value unpacks nothing.
        AndroidTools tools = launch(new AndroidTools(AndroidTools.context).GetBuildConfigurationValue("AdditionalResources"));
        GameHost.await(ZipInstallerTaskTest::videoStarted);
        assertFalse(new File(tools.getExternalStorageDir(), UNPACKED).exists());
    }

    @Test
    public void unpacksOnceAndTheMissingSecondArchiveEndsAsSuccess() throws Exception {
        // The first archive exists and is unpacked; as the test name states, the missing second
        // archive still counts as success.
        AndroidTools tools = launch("zipped%d.zip");
        GameHost.await(ZipInstallerTaskTest::videoStarted);

        File unpacked = new File(tools.getExternalStorageDir(), UNPACKED);
        assertTrue(unpacked.isFile());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AndroidTools.context.getSharedPreferences("GamePrefsFile", Context.MODE_PRIVATE)
                .getBoolean("ResourcesUnpacked", false));

        // the next launch skips the unpack
        unpacked.delete();
        // The file was deleted, so it can only be absent afterwards if the ResourcesUnpacked flag
        // made this launch skip the unpack.
        launch("zipped%d.zip");
        GameHost.await(ZipInstallerTaskTest::videoStarted);
        assertFalse(unpacked.exists());
    }

    @Test
    public void brokenArchiveLeavesTheErrorOnTheDialog() throws Exception {
        launch("broken%d.zip");
        // The wait polls until the error title appears, so by the time it returns the dialog is
        // known to be a ProgressDialog and the cast below cannot fail.
        GameHost.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ZipInstallerTask.ZipInstaller.ERROR_UNPACKING_TITLE.equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(ZipInstallerTask.ZipInstaller.ERROR_UNPACKING_TEXT, shadowOf(dialog).getMessage());
        // No activity was ever started, so launch stops at the error dialog.
        assertFalse(videoStarted());
    }
}

package com.ea.nfshp;

import android.app.Activity;

/**
 * STAND-IN for the app store's launch check, which can't be had here. Like an unpaid install it
 * answers "not valid" to every check. Only a test's own call to setValidForTest changes that;
 * nothing in the program does.
 */
public class FlexionActivity {

    private static boolean valid = false;

    public static void setValidForTest(boolean isValid) {
        valid = isValid;
    }

    /** Checked in onCreate. */
    public static boolean a(Activity activity) {
        return valid;
    }

    /** Checked in onResume. */
    public static boolean b(Activity activity) {
        return valid;
    }

    /** Checked in onDestroy. */
    public static boolean c(Activity activity) {
        return valid;
    }

    public static boolean isValidLaunch(Activity activity) {
        return valid;
    }

    public static boolean isValidResume(Activity activity) {
        return valid;
    }
}

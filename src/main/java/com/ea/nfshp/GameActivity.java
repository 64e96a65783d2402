package com.ea.nfshp;

import com.renverel.android.main.ndkActivity.NdkActivity;

/**
 * The launcher activity. NdkActivity does all the work: pre-launch tasks, then the native game.
 */
public class GameActivity extends NdkActivity {
}

/*
 * Distinct short codes, 1 through 13, that go as the type argument of NativeMethods.OnEventSafe
 * for lifecycle, keyboard, key, pen and touch-pad events.
 */
package com.renverel.android.main.ndkActivity;

/**
 * Event types sent to native code through NativeMethods.OnEventSafe.
 */
public class EventConstants {
    public static final short EVT_APP_START = 1;
    public static final short EVT_APP_SUSPEND = 2;
    public static final short EVT_APP_RESUME = 3;
    public static final short EVT_KEYBOARD_OPEN = 4;
    public static final short EVT_KEYBOARD_HIDE = 5;
    public static final short EVT_KEY_PRESS = 6;
    public static final short EVT_KEY_RELEASE = 7;
    public static final short EVT_PEN_DOWN = 8;
    public static final short EVT_PEN_UP = 9;
    public static final short EVT_PEN_MOVE = 10;
    /**
     * Touch-pad events repeat the pen order of down, up and move at 11 to 13.
     */
    public static final short EVT_TOUCH_PAD_DOWN = 11;
    public static final short EVT_TOUCH_PAD_UP = 12;
    public static final short EVT_TOUCH_PAD_MOVE = 13;
}

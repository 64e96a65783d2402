/*
 * Immutable record of one pointer: its action, pointer index, raw coordinates, the event's pointer
 * count and whether it came from a touch pad. Every field is set once in the constructor and only
 * read through getters.
 */
package com.renverel.android.main.crossActivity;

/**
 * One pointer of a MotionEvent, as CrossGLSurfaceView splits it.
 */
public class CrossMotionEvent {

    private final int action;
    private final int pointer;
    private final float rawX;
    private final float rawY;
    private final int pointerCount;
    private final boolean isTouchPad;

    /**
     * No checks: each value is stored exactly as passed.
     */
    public CrossMotionEvent(int action, int pointer, float rawX, float rawY, int pointerCount, boolean isTouchPad) {
        this.action = action;
        this.pointer = pointer;
        this.rawX = rawX;
        this.rawY = rawY;
        this.pointerCount = pointerCount;
        this.isTouchPad = isTouchPad;
    }

    public int getAction() {
        return action;
    }

    public int getPointer() {
        return pointer;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public boolean IsTouchPadEvent() {
        return isTouchPad;
    }
}

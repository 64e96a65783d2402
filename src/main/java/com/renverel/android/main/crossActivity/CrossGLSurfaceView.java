/*
 * Converts the Android touch, key and trackball callbacks of an OpenGL surface view into
 * CrossMotionEvent and CrossKeyEvent objects and passes them to same-named overloads that take
 * those types. Those overloads return false here, so a subclass overrides them to act on the
 * events. A touch event becomes one CrossMotionEvent per pointer, capped at five, and a trackball
 * event becomes a single event for pointer 0.
 */
package com.renverel.android.main.crossActivity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class CrossGLSurfaceView extends GLSurfaceView 
{
    public CrossGLSurfaceView(Context context) 
    {
        super(context);
        // Focus, including in touch mode, lets key events reach this view and its
        // onKeyDown/onKeyUp overrides.
        requestFocus();
        setFocusableInTouchMode(true);
    }

    /**
     * Each hook ignores the translated event and returns false.
     */
    public  boolean onTouchEvent(CrossMotionEvent event) { return false; }
    public  boolean onKeyDown(int keyCode, CrossKeyEvent kEvent) { return false; }
    public  boolean onKeyUp(int keyCode, CrossKeyEvent kEvent) { return false; }
    public  boolean onTrackballEvent(CrossMotionEvent event) { return false; }

    // Detects whether the event comes from a touchpad source (looked up by reflection)
    public boolean IsTouchPadEvent(MotionEvent event)
    {
    	boolean isTouchPadEvt = false;
    	
    	try {  		
   		      Class c = Class.forName("android.view.MotionEvent");
   		  	  Method m = c.getMethod("getSource");
		      Object retValue = m.invoke(event);
		      
		      // Only an exact match with SOURCE_TOUCHPAD counts; any reflection failure leaves the
		      // result false.
		      if(((Integer)retValue).intValue() == InputDevice.SOURCE_TOUCHPAD)
		    	  isTouchPadEvt = true;
		    
		} catch(Exception e) {
		      e.printStackTrace();
		}
    	
    	return isTouchPadEvt;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	int                 cnt = event.getPointerCount();
    	CrossMotionEvent    cme;

    	// For example, 7 pointers produce 5 events, and each of them reports a count of 5, not 7.
    	if(cnt > 5)
    		cnt=5;
    	
    	for(int i = 0; i < cnt; i++)
    	{
    			cme = new CrossMotionEvent(event.getAction(), 
						i, 
						event.getX(i), 
						event.getY(i),
						cnt,
						IsTouchPadEvent(event));
    		
    			onTouchEvent(cme);
    	}
        // The result of the hook is ignored; returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent kEvent) 
    {
		return onKeyDown(keyCode, new CrossKeyEvent(kEvent)); 
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent kEvent) 
    {
        return onKeyUp(keyCode, new CrossKeyEvent(kEvent)); 
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) 
    {
		CrossMotionEvent    cme = new CrossMotionEvent(event.getAction(),
													   0,
													   event.getX(),
													   event.getY(),
													   1,false);
		
		onTrackballEvent(cme);
		
		// Returns false whatever the hook did.
		return false;
	}
    
	
	public void setRenderer(CrossRenderer r)
	{
		super.setRenderer(r);
	}

}

/*
 * Turns Android touch, trackball and keyboard-configuration events into calls and codes for native
 * code. Callers get the single shared implementation from getInstance, set the screen scale with
 * setScale, and then forward each MotionEvent to onTouchEvent. That method reports begins, moves
 * and ends per pointer id, with scaled integer coordinates.
 */
package com.lorvibex.fuse;

import android.content.res.Configuration;
import android.view.MotionEvent;

public abstract class FuseTouch
{
	static final int PEVENT_JOYSTICK = 41;
	static final int PJOYSTICK_STICK = 1;
    static final String LOG_TAG = "FuseTouch";
    static final boolean mDebug = false;
    
    public abstract void setScale(float xscale, float yscale);    
    public abstract boolean onTouchEvent(MotionEvent me);
    public abstract boolean onTrackballEvent(int trackballx, int trackbally);    
    public abstract int getKeypadChange(Configuration newConfig, Configuration oldConfig);
    public abstract int getKeypadState(Configuration newConfig);
    
    private static native void FuseOnEvent(int type, int iMessage, int iParam1, int iParam2);    
    private static native void FuseOnTouch(int type,int x,int y,int finger);
    
    /**
     * The nested Holder class is loaded, and its instance built, on the first call. Class
     * initialization makes that creation thread safe without locking.
     */
    public static FuseTouch getInstance()
    {
       		return Gingerbread.Holder.sInstance;
    }
	
   
    
    static private class Gingerbread extends FuseTouch
    {
        static final boolean mDebug = false;
    	/**
    	 * Scales start at 1, so coordinates pass through unchanged until setScale is called.
    	 */
    	private float m_fScreenXScale = 1;
        private float m_fScreenYScale = 1;    	
    	
        private Gingerbread() {}
        
        private static class Holder {public static Gingerbread sInstance = new Gingerbread();}

    	@Override
        public void setScale(float xscale, float yscale)
    	{
        	m_fScreenXScale = xscale;
        	m_fScreenYScale = yscale;
    	}
        
        /**
         * Scales the coordinate and then truncates it toward zero. For example, x 101.6 with scale
         * 0.5 gives 50.8, which is returned as 50.
         */
        int getX(final MotionEvent ev, final int index) {
            return (int) (ev.getX(index) * m_fScreenXScale);
        }    	

        int getY(final MotionEvent ev, final int index) {
            return (int) (ev.getY(index) * m_fScreenYScale);
        }
        
        @Override
        public boolean onTouchEvent(final MotionEvent event) {
        	// The action index names the pointer that went down or up. The pointer id stays stable
        	// while that finger is down, so native code tracks fingers by id, not by index.
        	final int pointerIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(pointerIndex);    
            final int maskedAction = event.getActionMasked();

    		switch (maskedAction)
    		{
    		case MotionEvent.ACTION_POINTER_DOWN:
    		case MotionEvent.ACTION_DOWN: {
    		    final int x = getX(event, pointerIndex);
                final int y = getY(event, pointerIndex);    		    		
    			BiteJni.OnTouchBegin(pointerId, x, y);
                break;
    		}
    		case MotionEvent.ACTION_POINTER_UP:
    		case MotionEvent.ACTION_UP: {
    			BiteJni.OnTouchEnd(pointerId);
    			break;
    		}
    		// A cancel ends every pointer still down, not just the one at the action index.
    		case MotionEvent.ACTION_CANCEL: {
    			for (int i = 0; i < event.getPointerCount(); i++)
    				BiteJni.OnTouchEnd(event.getPointerId(i));
    			break;
    		}
    		case MotionEvent.ACTION_MOVE:
    		{
            	final int size = event.getPointerCount();
            	// Move events batch every active pointer, so each one is reported, not only the
            	// one at the action index.
            	for (int i = 0; i < size; i++) {
            		final int x = getX(event, i);
            		final int y = getY(event, i);
                    BiteJni.OnTouchMove(event.getPointerId(i), x, y);
            	}            	
            	break;
    		}
    		}

            // Every event is reported as consumed, including masked actions that have no case
            // here.
            return true;
        }
    	
        @Override
        public boolean onTrackballEvent(int trackballx,int trackbally)  
        {
        	FuseOnTouch(1073741826,trackballx,trackbally,0);        	
        	return true;
        }
        
        @Override
        public int getKeypadChange(Configuration newConfig, Configuration oldConfig)
        {
        	// Keyboard visibility is checked first, so when both keyboard and navigation
        	// visibility change, only the keyboard change is reported. Codes are 1 for hidden, 2
        	// for shown and 0 for no change.
        	if (newConfig.hardKeyboardHidden != oldConfig.hardKeyboardHidden){
        		switch (newConfig.hardKeyboardHidden)
        		{
        		// default shares the hidden branch, so an undefined value returns 1.
        		default:
        		case Configuration.HARDKEYBOARDHIDDEN_YES: return 1;
        		case Configuration.HARDKEYBOARDHIDDEN_NO: return 2;        			
        		}
        	}
        	else if (newConfig.navigationHidden != oldConfig.navigationHidden)
        	{
        		switch (newConfig.navigationHidden)
        		{
        		default:
        		case Configuration.NAVIGATIONHIDDEN_YES: return 1;
        		case Configuration.NAVIGATIONHIDDEN_NO: return 2;        			
        		}
        	}
    		return 0;
        }
        
        @Override
        public int getKeypadState(Configuration newConfig)
        {
    		// Either a shown keyboard or shown navigation counts as exposed and returns 2;
    		// otherwise the result is 1.
    		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ||
    			newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO)
    		{
    			return 2;
    		}
    		else
    		{
    			return 1;
    		}
        }
    }
       
}

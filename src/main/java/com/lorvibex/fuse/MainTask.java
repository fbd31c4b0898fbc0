/*
 * Bridges an Android activity to a native engine through static native calls. The constructor
 * builds a SurfaceView, which starts a dedicated render thread, then passes sensor, utils and
 * audio helpers to native code. Surface callbacks and lifecycle calls write shared size, surface
 * and pause state under the activity's monitor. The render thread reads that state under the same
 * monitor, waits while paused or sizeless, and otherwise calls the native draw step in a loop.
 * Native creation happens lazily on the thread's first active pass, and key, touch, trackball and
 * configuration changes are forwarded as native input or event calls.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import java.io.File;
import java.util.concurrent.Semaphore;

public class MainTask {
	/*========= Constants =========*/
	static final String	LOG_TAG = "FuseMainTask";
	/**
	 * With this false, every verbose log guarded by it is skipped.
	 */
	static final boolean mDebug = false;
	/*========= Variables =========*/
	Activity mContext = null;
	/**
	 * Handed to FuseOnCreate as the application path.
	 */
	String 	mAppPath = null;
	/**
	 * A private copy of the last seen configuration, compared against new ones to detect keypad
	 * visibility changes.
	 */
	Configuration mConfig = null;
	/**
	 * Parsed from the Build.VERSION.SDK string; gates the immersive flags.
	 */
	int	mOSVersion		 = 0;
	/**
	 * Zero in either fixed dimension makes SendEvent fall back to the layout size.
	 */
	int	mFixedWidth	= 0;
	int	mFixedHeight	= 0;
	/**
	 * Bound to the looper of the thread that constructs MainTask, so SendEvent runs there
	 * whichever thread calls setDispParams.
	 */
	public final Handler mHandler = new Handler();
	final Runnable mEventHandler = new Runnable()
	{
        public void run() {
        	SendEvent();
        }
  	};
	SurfaceHolder mSurfaceHolder = null;	
	/**
	 * Surface size from surfaceChanged; read by the render thread only inside the mContext lock.
	 */
	int		mWidth		= 0;
	int		mHeight		= 0;	
  	/**
  	 * Layout size rounded down to even in onMeasure; the divisor for the touch scale.
  	 */
  	int		mRealWidth		= 0;
	int		mRealHeight		= 0;
  	/**
  	 * Surface size divided by layout size, e.g. a 540-wide surface in a 1080-wide layout gives
  	 * 0.5.
  	 */
  	float	mfScreenX		= 0.0f;
  	float	mfScreenY		= 0.0f;
	/**
	 * Cleared by surfaceDestroyed, which makes the render loop wait.
	 */
	boolean	mHasSurface 	= false;
	boolean	mSizeChanged	= false;
	/**
	 * Set once the native engine has been created; before that the render loop waits with no
	 * timeout.
	 */
	boolean mInit			= false;
	RenderSurface 			mRenderSurface 	= null;
	RenderThread 			mThread 	= null;
	FuseTouch				mTouch = FuseTouch.getInstance();
  	private FuseSensor 		mSensor 	= null;
  	private FuseUtils 		mUtils  	= null;
  	private FuseAudio 		mAudio  	= null;
  	/**
  	 * Passed as the instance argument of processTouchpadAsPointer.
  	 */
  	int       				mInstance = 0;
  	private Canvas mCanvas = null;
  	private Bitmap mBitmap = null;
  	/*========= Private Static Functions =========*/
  	private static native boolean FuseOnCreate(Object context, String apppath,String filespath, String model, String version, String platform, int width, int height);
  	private static native void FuseOnPause(int native_code);
  	private static native void FuseOnResume();
  	private static native void FuseOnResize(int width, int height);
  	private static native int  FuseOnDraw();
  	private static native int  FuseOnInput(int key, int state);
  	private static native void FuseOnInit(Object context, Object sensor, Object utils, Object audio);
  	private static native void FuseOnLeave();
  	private static native void FuseOnEvent(int event, int p1, int p2, int p3);
  	private static native boolean processTouchpadAsPointer(int instance, ViewParent root,boolean bEnable);
  	/**
  	 * Event id sent with sub-id PEVENT_DEVICE_KEYBOARD_VISIBLE; the second parameter carries 1 or
  	 * 0 from the keypad state.
  	 */
  	static final int PEVENT_DEVICE   = 45;
  	static final int PEVENT_DEVICE_KEYBOARD_VISIBLE = 0;
  	/**
  	 * Hides the status and navigation bars; the sticky flag returns them to hidden after a swipe
  	 * reveals them.
  	 */
  	static final int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
  			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
  			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
  	/*========= EGL Variables =========*/
  	static final Semaphore 	sEglSemaphore 	= new Semaphore(1);
	/*========= Class RenderThread =========*/
	class RenderThread extends Thread {
		/* Constants */
		static final String LOG_TAG = "FuseThread";
		static final boolean mDebug = false;
		/* Variables */
		public boolean needStart = true;
		/**
		 * mPaused asks the loop to call FuseOnPause; mResume asks it to call FuseOnResume after
		 * the next start.
		 */
		boolean mPaused      = false;
		boolean mResume      = false;
		boolean mFinishRequested = false;
		/**
		 * Two independent pause sources: input (window focus) and display (activity pause). The
		 * thread resumes only when both are clear.
		 */
		boolean mPausedInput = false;
		boolean mPausedDisplay = false;
		/* EGL Object */
		private FuseEgl  mEgl  	  = new FuseEgl(mSurfaceHolder);
		/*========= Public Retained Functions =========*/
		public RenderThread(Context context) {
			if (mDebug) Log.v(LOG_TAG, "++ constructor");
		}
		/**
		 * Records which source paused. While needStart is true, only the flag is set. Otherwise
		 * needStart becomes bDisplay, so a display pause makes the loop release EGL and an input
		 * pause keeps it. There is no notify; the loop sees mPaused on its next pass or wake-up.
		 */
		public void onPause(boolean bDisplay) {
			if (mDebug) Log.v(LOG_TAG,"++ onPause enter");
			if (bDisplay) {
				mPausedDisplay = true;
			} else {
				mPausedInput = true;
			}	
			if (needStart==true) {
				if (mDebug) Log.v(LOG_TAG,"++ onPause finishing");
				return;
			}
			synchronized(mContext) {
				if (mDebug) Log.v(LOG_TAG,"++ onPause notifying");
				needStart = bDisplay;
				mPaused   = true;
			}
			if (mDebug) Log.v(LOG_TAG,"++ onPause finishing");
		}
		/**
		 * Clears one source only. For example, after focus loss and then an activity pause, a
		 * display resume still leaves mPausedInput set, so the thread stays paused until focus
		 * returns and both flags are clear.
		 */
		public void onResume(boolean bDisplay) {
			if (mDebug) Log.v(LOG_TAG,"++ onResume enter");
			synchronized(mContext) {
				if (bDisplay) {
					mPausedDisplay = false;
				} else {
					mPausedInput = false;
				}
				if ((mPausedInput) || (mPausedDisplay)) {
					if (mDebug) Log.v(LOG_TAG,"++ onResume finishing");
					return;
				}
				if (mDebug) Log.v(LOG_TAG,"++ onResume notifying");
				mContext.notify();
				mPaused = false;
				mResume = true;
			}
			if (mDebug) Log.v(LOG_TAG,"++ onResume finishing");
		}
		/**
		 * Must run under the mContext lock. A finish request wins over every other condition;
		 * otherwise the loop waits while paused, surfaceless, or while either dimension is not
		 * positive.
		 */
		private boolean needToWait() {
			if (mFinishRequested)
				return false;
			if ( (mPaused) || (!mHasSurface)) {
				if (mDebug) Log.v(LOG_TAG,"++ needToWait 1");
				return true;
			}
			if ( (mWidth<=0) || (mHeight<=0)) {
				if (mDebug) Log.v(LOG_TAG,"++ needToWait 2");
				return true;
			}
			return false;
		}
		@Override
		public void run() {
			try {
				// An interrupt while blocked here ends the thread without running the loop.
				sEglSemaphore.acquire();
				guardedRun();
			} catch (InterruptedException e) {
				if (mDebug) Log.v(LOG_TAG,"++ run left");
			} finally {
				sEglSemaphore.release();
			}
		}
		public void guardedRun() throws InterruptedException {
			// LOG:
			if (mDebug) Log.v(LOG_TAG,"++ guardedRun enter");			
			// Variables
			boolean sizeChanged = false;
			int     width  = 0;
			int     height = 0;
            // Run loop
			while (!mFinishRequested) {				
            	synchronized(mContext) {
            		// Paused ?
            		if (mPaused) {
            			// LOG:
            			if (mDebug) Log.v(LOG_TAG,"++ guardedRun needStart="+needStart);
            			// Native receives 1 when EGL is being released for a display pause and 0
            			// for an input-only pause. needStart is then forced true, so either kind
            			// of pause goes through the start path on resume.
            			FuseOnPause(needStart?1:0);
	            		if (needStart) {
	            			if (mDebug) Log.v(LOG_TAG,"++ guardedRun releasing EGL");
	            			mEgl.Activate(false);
	            		}
	            		needStart = true;					
            		}
            		// Wait for next event
	            	while (needToWait()) {
	            		if (mInit) {
							if ( FuseOnDraw() == 2 ) {
								mFinishRequested = true;
							} else {
		            			if (mDebug) Log.v(LOG_TAG,"++ guardedRun mSleepTime=");
								mContext.wait(500);							
							}
	            		} else {
	            			if (mDebug) Log.v(LOG_TAG,"++ guardedRun app paused");
	            			mContext.wait(0);							
	            		}
	            	}
	            	if (mFinishRequested) {
	            		break;
	            	}
				   	// Takes a snapshot of the size inside the lock and clears the flag, so each
				   	// resize is acted on once.
				   	sizeChanged = mSizeChanged;
				   	width		= mWidth;
				   	height		= mHeight;
					mSizeChanged = false;
            	}
            	// Just resumed?
				if (needStart) {
        			if (mDebug) Log.v(LOG_TAG,"++ guardedRun activating EGL");
        			needStart = false;
	        		if (mInit) mEgl.Activate(true);
            		// Reset for later.
            		sizeChanged = false;           		
            		if (!mInit) {
		        		// LOG:
	            		if (mDebug) Log.v(LOG_TAG,"++ guardedRun calling FuseOnCreate");
	            		// Set before the create call, so later start passes take the reactivate
	            		// branch.
	            		mInit  = true;
	                	File path = mContext.getFilesDir();
	                	// LOG:
	            		if (mDebug) Log.v(LOG_TAG,"++ guardedRun Res="+width+"x"+height);
	            		// Gets the files directory with a trailing slash, the device model, the
	            		// SDK string and the snapshot size.
	            		if (!FuseOnCreate(mContext,mAppPath,path.getAbsolutePath()+"/", Build.MODEL, Build.VERSION.SDK, "Android", width, height )) {
	            			Log.e(LOG_TAG,"FuseOnCreate failed, aborting");
	            			// Leaves the loop, whose exit ends EGL and finishes the activity.
	            			break;
	            		} else {
                            // Sent once after creation so native starts with the keypad state:
                            // state 2 sends 1, any other value sends 0.
                            int mKeyState = mTouch.getKeypadState(mConfig);
                            if  (mKeyState == 2)
                            {
                              FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 1, 0);
                            }                                	
                            else
                            {
                            	FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 0, 0);
                            }
	            		}
	            	}
	        		else if (mResume) {
		        		// LOG:
	            		if (mDebug) Log.v(LOG_TAG,"++ guardedRun calling FuseOnResume");
	            		FuseOnResume();
	            	}
              		// Cleared on every start pass, so FuseOnResume fires at most once per resume.
              		mResume = false;
            	}
            	// Resized ?
            	if (sizeChanged) {
		        	// LOG:
            		if (mDebug) Log.v(LOG_TAG,"++ guardedRun resizing "+width+"x"+height);
            		// Reactivates EGL so rendering picks up the new surface size.
            		mEgl.Activate(true);
            	}  
        		// A return of 2 from the draw step leaves the loop the same way a finish request
        		// does.
        		if ((width>0) && (height>0)) {
        			if ( FuseOnDraw() == 2 ) {
			    		if (mDebug) Log.v(LOG_TAG,"++ guardedRun finish");
	              		break;
        			}
            	}
			}
			// Stopped
			if (mDebug) Log.v(LOG_TAG,"++ guardedRun stopped");
			// Reached by a finish request, a failed create, or a draw returning 2; each of these
			// finishes the activity.
			mEgl.end();
			mContext.finish();
		}
		/**
		 * The notify wakes the wait loop so it sees the flag. The join then blocks the caller
		 * until guardedRun returns. If that join is interrupted, the interrupt status is restored.
		 */
		public void requestExitAndWait() {
			synchronized(mContext) {
				if (mDebug) Log.v(LOG_TAG,"++ requestExitAndWait");
                mFinishRequested = true;
                mContext.notify();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
		}
		/**
		 * Returns false only when mEgl is null; otherwise it always reports true after
		 * mEgl.create.
		 */
		public boolean CreateEGL(int[] userconfig)
		{
			if (mEgl == null) {
				return false;
			} else {
				mEgl.create(userconfig);
				return true;
			}
		}
		/**
		 * A failed swap sets the finish flag and returns false, and the loop exits at its next
		 * check.
		 */
		public boolean onUpdateDisplay()
		{
			if (mEgl == null) {
				return false;
			} else {
				if (!mEgl.swap()) {
					mFinishRequested = true;
				} else {
					return true;
				}
			}
			return false;
		}
	}
	/*========= Class RenderSurface =========*/
	public class RenderSurface extends SurfaceView implements SurfaceHolder.Callback  {
		/* Class Variables */
		int	m_isZeus = -1;
		public RenderSurface() {
			// Uses the outer mContext, so MainTask must assign it before constructing this view.
			super(MainTask.this.mContext);
			init();
		}
		/**
		 * Starts the render thread at once; it waits until a surface exists and has a positive
		 * size.
		 */
		private void init() {
			if (mDebug) Log.v(LOG_TAG,"++ constructor");
			// Init Here
			mSurfaceHolder = getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			// Init Zeus
        	m_isZeus = Build.MODEL.indexOf("R800",0);
        	// Init data
        	setFocusableInTouchMode(true);
        	// Start the thread for opengl
			mThread = new RenderThread(mContext);
			mThread.start();
		}
		/**
		 * Updates size and touch scale inside the lock, informs native, and wakes the render
		 * thread. Setting mSizeChanged makes the loop reactivate EGL.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			if (mDebug) Log.v(LOG_TAG,"++ surfaceChanged "+w+"x"+h);
			synchronized(mContext) {		
				mWidth = w;
				mHeight = h;
				mfScreenX = (float) mWidth / mRealWidth;
				mfScreenY = (float) mHeight / mRealHeight;
				mTouch.setScale(mfScreenX, mfScreenY);
				mSizeChanged = true;
				FuseOnResize(mWidth, mHeight);
				mContext.notify();
			}
		}
		/**
		 * No notify is made here. The surfaceChanged that follows creation wakes the thread. The
		 * immersive flags are applied again on KitKat and later.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if (mDebug) Log.v(LOG_TAG,"++ surfaceCreated");
			mHasSurface = true;
        	View root = MainTask.this.mContext.getWindow().getDecorView().getRootView();
         	if(root != null) {
         		ViewParent viewRoot = root.getParent();
         		if (viewRoot != null) {
         			if (!processTouchpadAsPointer(mInstance, viewRoot, true)) {
         			}
         		}
         	}
 			if (mOSVersion >= Build.VERSION_CODES.KITKAT) {
 				MainTask.this.mContext.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
 			}
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mDebug) Log.v(LOG_TAG,"++ surfaceDestroyed");
			mHasSurface = false;
		}
		@Override
		protected void onDetachedFromWindow() {
			if (mDebug) Log.v(LOG_TAG,"++ onDetachedFromWindow");
			super.onDetachedFromWindow();
			// Blocks the UI thread until the render loop has ended.
			mThread.requestExitAndWait();
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Clearing the lowest bit rounds down to even, e.g. 1081 becomes 1080. The rounded
			// size is what the view reports.
			mRealWidth = (getMeasuredWidth()  & 0xFFFFFFFE);
			mRealHeight = (getMeasuredHeight() & 0xFFFFFFFE);
			if (mDebug) Log.v(LOG_TAG,"++ onMeasure "+mRealWidth+"x"+mRealHeight);
			setMeasuredDimension(mRealWidth, mRealHeight);
		}
		@Override
		public void onWindowFocusChanged(boolean hasWindowFocus) {
			if (mDebug) Log.v(LOG_TAG,"++ onWindowFocusChanged hasWindowFocus="+hasWindowFocus);
			// Focus changes drive only the input pause source, so focus loss neither releases EGL
			// nor calls FuseOnPause with 1.
			if (!hasWindowFocus) {
				/* Notify activity */
				mThread.onPause(false);
			} else {
		           if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.KITKAT) {
		                MainTask.this.mContext.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
		           }
				/* Notify activity */
				mThread.onResume(false);
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (mDebug) Log.v(LOG_TAG,"++ onKeyDown keyCode="+keyCode);
			boolean bCallDefault   = false;
			/* Translate key code */
			int mKey_code = keyCode;
			// An unknown key code is replaced by the hardware scan code. When m_isZeus is not -1,
			// Back keeps its scan code only when that equals 305 and otherwise stays KEYCODE_BACK.
			if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
				 mKey_code = event.getScanCode();
				 if (mDebug) Log.v(LOG_TAG,"onKeyDown keyCode="+keyCode+".scanCode="+mKey_code);  
			} else {
				if (m_isZeus!=-1) {
					if (keyCode == KeyEvent.KEYCODE_BACK) { 
						mKey_code = event.getScanCode();
				 		if (mDebug) Log.v(LOG_TAG,"onKeyDown keyCode0="+keyCode+".scanCode="+mKey_code);
				 		if (mKey_code != 305) {
				 			mKey_code = KeyEvent.KEYCODE_BACK;
				 			if (mDebug) Log.v(LOG_TAG,"onKeyDown keyCode1="+mKey_code);
				 		}
				 		else {
				 			if (mDebug) Log.v(LOG_TAG,"onKeyDown keyCode2="+mKey_code);
				 		}
					}
				}
				if (mDebug) Log.v(LOG_TAG,"onKeyDown keyCode="+mKey_code);
			}
			/* Raise key event */
			FuseOnInput(mKey_code,1);
			/* Set flags */
			if ((keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode==KeyEvent.KEYCODE_VOLUME_UP)) {
				if (mAudio.IsStarted()==true) {
					bCallDefault  = true;
				}
			}
		    /* Report back */
			if (bCallDefault) return super.onKeyDown(keyCode, event);
			return true;
		}
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (mDebug) Log.v(LOG_TAG,"++ onKeyUp keyCode="+keyCode);
			boolean bCallDefault   = false;
			/* Translate key code */
			int mKey_code = keyCode;
			// Same translation as onKeyDown, so press and release carry matching codes.
			if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
				 mKey_code = event.getScanCode();
			} else {
				if (m_isZeus!=-1) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mKey_code = event.getScanCode(); 
				 		if (mDebug) Log.v(LOG_TAG,"onKeyUp keyCode3="+mKey_code);
				 		if (mKey_code != 305) {
				 			mKey_code = KeyEvent.KEYCODE_BACK;
				 		}
					}
				}
				if (mDebug) Log.v(LOG_TAG,"onKeyUp keyCode="+mKey_code);
			}
			/* Raise key event */
			FuseOnInput(mKey_code,0);
			/* Set flags */
			if ((keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode==KeyEvent.KEYCODE_VOLUME_UP)) {
				if (mAudio.IsStarted()==true) {
					bCallDefault  = true;
				}
			}
			/* Report back */
			if (bCallDefault) return super.onKeyUp(keyCode, event); 
			return true;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mDebug) Log.v(LOG_TAG,"++ onTouchEvent");
			// Every touch is consumed; FuseTouch receives the raw event and carries the scale set
			// in surfaceChanged.
			mTouch.onTouchEvent(event);
			return true;
		}
		@Override
		public boolean onTrackballEvent (MotionEvent event ) {
			if (mDebug) Log.v(LOG_TAG,"++ onTrackballEvent");
			// Converts to 16.16 fixed point, e.g. 0.5 becomes 32768. Returning false leaves the
			// event unconsumed.
			int sX = (int)(event.getX()*65536.0d);
			int sY = (int)(event.getY()*65536.0d);
			FuseOnEvent(FuseTouch.PEVENT_JOYSTICK,sX,sY,5);
			return false;
		}
	}
  	/*========= Public Custom Functions =========*/
	public MainTask(Activity context, String apppath, Configuration config) {
		// LOG:
		if (mDebug) Log.v(LOG_TAG, "++ constructor");
		// Variables
		mContext = context;
		mAppPath = apppath;
		// A copy, so the updateFrom in onConfigurationChanged never changes the caller's object.
		mConfig = new Configuration(config);
		// Keeps the screen on while this window is visible.
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mOSVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
 		if (mOSVersion >= Build.VERSION_CODES.KITKAT) {
 			mContext.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
 		}
		// Create surface
		mRenderSurface = new RenderSurface();
 		 // Create sensor, audio & utils objects
		mSensor =  new FuseSensor(mContext);
        mUtils  =  new FuseUtils(mContext);
        // All three helpers exist before FuseOnInit passes them and this object to native code.
        mAudio	=  new FuseAudio(mContext);
		// Pass them to native
        FuseOnInit(this, mSensor, mUtils, mAudio);
	}

	/* Apply the requested fixed surface size, or fall back to the layout size */
	private void SendEvent()
	{
		// Both dimensions must be nonzero; setDispParams(0, 720), for example, falls back to the
		// layout size.
		if (mFixedWidth != 0 && mFixedHeight != 0)
		{
			mSurfaceHolder.setFixedSize(mFixedWidth, mFixedHeight);
		}
		else
		{
			mSurfaceHolder.setSizeFromLayout();
		}
	}

	/**
	 * Stores the size, then posts so the holder change runs on the handler's thread. The resulting
	 * surfaceChanged delivers the new size to the render loop.
	 */
	public void setDispParams(int fixedWidth, int fixedHeight)
	{
		mFixedHeight = fixedHeight;
		mFixedWidth  = fixedWidth;
		mHandler.post(mEventHandler);
	}

	/**
	 * The caller must place this view in a layout before any surface, and with it rendering, can
	 * start.
	 */
	public SurfaceView GetView() {
		// Report back
		return mRenderSurface;
	}
	/**
	 * bPause is passed as the display flag: true releases EGL on the next loop pass, false pauses
	 * only the input side.
	 */
	public void onPause(boolean bPause) {
		// LOG:
		if (mDebug) Log.v(LOG_TAG,"++ onPause");
		// Sensors
		if (mSensor!=null) mSensor.onPause();
		// Thread
		if (mThread!=null) mThread.onPause(bPause);
	}
	/**
	 * Always clears the display source; the input source still waits for window focus.
	 */
	public void onResume() {
		// LOG:
		if (mDebug) Log.v(LOG_TAG,"++ onResume");
		// Sensors
		if (mSensor!=null) mSensor.onResume();
		// Thread
		if (mThread!=null) mThread.onResume(true);
	}
                
    public void onLeave() {
        // LOG:
        if (mDebug) Log.v(LOG_TAG,"++ onLeave");
    }    
                
	/**
	 * False when no render thread exists; otherwise the thread's result.
	 */
	public boolean CreateEGL(int[] userconfig)
	{
		if (mThread == null) {
			return false;
		} else {
			return mThread.CreateEGL(userconfig);
		}
	}
	
	public boolean onUpdateDisplay()
	{
		if (mThread == null) {
			return false;
		} else {
			return mThread.onUpdateDisplay();
		}
	}

    /**
     * Change 1 sends 0 and change 2 sends 1; other values send nothing. The stored copy is then
     * updated, so the next comparison starts from this configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
         int mKeyState = mTouch.getKeypadChange(newConfig,mConfig);
         if (mKeyState==1) {
            FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 0, 0);
         } else if(mKeyState==2) {
             FuseOnEvent(PEVENT_DEVICE, PEVENT_DEVICE_KEYBOARD_VISIBLE, 1, 0);                    
         }
         mConfig.updateFrom(newConfig);
    }
    
    /**
     * Returns the native input result unchanged.
     */
    public int sendKeyEvent(int keycode, boolean bDown) {
    	if (bDown) {
    		return FuseOnInput(keycode,1);
    	} else {
    		return FuseOnInput(keycode,0);
    	}
    }
    
    /**
     * A null from lockCanvas is returned as is. When the fixed width differs from the surface
     * width, a canvas whose clip right edge is not mWidth is posted straight back and null is
     * returned, so the caller must skip drawing. For example, fixed width 0, surface width 1080
     * and clip right 1080 return the canvas.
     */
    public Canvas displayLockCanvas() {
		mCanvas = mSurfaceHolder.lockCanvas();
        
        if (mCanvas == null) {

        } else if (mFixedWidth != mWidth) {
	    	Rect rect = mCanvas.getClipBounds();
        	if (rect.right != mWidth) {
        		mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        		return null;
        	}
        }

    	return mCanvas;
    }

    /**
     * Posts the canvas from the last displayLockCanvas, so it belongs only after a non-null lock.
     */
    public void displayUnlockCanvas() {
        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
    }
};

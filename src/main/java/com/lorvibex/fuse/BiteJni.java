/*
 * Declares the constants and native entry points through which Java code passes touch, controller,
 * purchase and event data into the native engine. The native methods are bound only after Fuse's
 * static initializer loads its library; a call made before then throws UnsatisfiedLinkError.
 */
package com.lorvibex.fuse;

public class BiteJni
{
	static final String LOG_TAG = "FuseJni";
	static final boolean mDebug = false;

	
	public static final int Result_Failed	= -1;
	public static final int Result_Success	= 0;

	// Connect IDs 
	public static final int Connect_User	= 0;
	public static final int Connect_Score	= 1;
	public static final int Connect_Drm		= 2;
	public static final int Connect_Asset	= 3;
	public static final int Connect_Facebook= 4;
	
	public static final int Facebook_Post		= 5;
	
	// Event Types 
	public static final int Event_Application = 0;
	public static final int Event_Input		= 1;
	public static final int Event_System	= 2;
	public static final int Event_Display	= 3;
	public static final int Event_Sensor	= 4;
	public static final int Event_Joystick	= 5;
	public static final int Event_Connect	= 6;
	public static final int Event_Drm		= 6;
	public static final int Event_Media		= 7;
	

	/**
	 * Receives the screen diagonal in inches, which Fuse.onStart computes from DisplayMetrics on
	 * every start.
	 */
	public static native void InitCppTest(float screen_size);	
	public static native void OnTouchBegin(int id, int x, int y);	
	public static native void OnTouchMove(int id, int x, int y);	
	public static native void OnTouchEnd(int id);
	public static native void JoystickButton(int keycode, boolean isPressed);
	public static native void JoystickAxisInput(float fAxisX, float fAxisY);
	public static native void JoystickStateChange(boolean connected);
	
	/**
	 * Fuse.CheckPurchases calls UpdateOfferData once per SKU with its price text, then
	 * SetPurchased per owned SKU, with flush true only on the last.
	 */
	public static native void UpdateOfferData(String sku, String price);
	public static native void SetPurchased(String sku, boolean flush);
	public static native void OnPurchaseComplete(String sku, int response_code);
	
	public static native void JniOnDestroy();

	public static native int OnEventMessage(int eventId, int param1, int param2, int param3, 
									   String szData);
}

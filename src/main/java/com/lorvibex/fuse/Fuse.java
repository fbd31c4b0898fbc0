/*
 * Hosts the native game in one activity: it loads the native library, shows the view built by
 * MainTask, and forwards lifecycle, screen size, controller input and purchase results to native
 * code through BiteJni. Google Play billing setup starts in onCreate; a successful setup triggers
 * an inventory query whose results are cached until CheckPurchases is called. PurchaseIAP allows
 * one purchase at a time, and the purchase listener reports a numeric result code back through
 * BiteJni.OnPurchaseComplete. MOGA controller events arrive through MOGAControllerListener, and
 * Telemetry_Event sends analytics events to Flurry.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fuse extends Activity
implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener
{
	static final String LOG_TAG = "Fuse";
	static final boolean mDebug = false;	
	
	/**
	 * Supplies the content view and receives pause, resume, configuration and leave calls; it is
	 * nulled in onDestroy, so later lifecycle calls skip it.
	 */
	private MainTask mMainTask = null;
	
	private IabHelper billingHelper = null;
	/**
	 * Set only when billing setup succeeds; CheckPurchases, PurchaseIAP and IsIapSupported all
	 * report false until then.
	 */
	private boolean m_bIapInitialized = false;
	/**
	 * Set by PurchaseIAP and by onActivityResult, cleared by the purchase listener; while true,
	 * PurchaseIAP refuses to start another flow.
	 */
	private boolean m_bPurchaseInProgress = false;
	private boolean m_bSkusRead = false;
	
	/**
	 * Filled by onQueryInventoryFinished and read by CheckPurchases; both stay null until an
	 * inventory query succeeds.
	 */
	List<SkuDetails> m_listSku = null;
	List<String> m_listOwned = null;
	
	Controller m_Controller = null;
	
	/**
	 * Set when IabHelper setup throws; onIabSetupFinished then returns early, so m_bIapInitialized
	 * stays false.
	 */
	boolean m_bIAP_Disabled = false;
	boolean m_bMOGA_Disabled = false;
	
	/**
	 * Request code passed to launchPurchaseFlow; the purchase screen's result comes back to
	 * onActivityResult with it.
	 */
	static final int IAB_REQUEST_ID = 123;
	
	/**
	 * Loads the native library when the class is initialized, before any BiteJni method can be
	 * called from this activity.
	 */
	static
	{
        System.loadLibrary("Swipe");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		System.gc();
		 
		mMainTask = new MainTask(this, getPackageCodePath(), getResources().getConfiguration());
		setContentView(mMainTask.GetView());
		
		// The helper is built only once per activity instance; setup runs asynchronously and
		// finishes in onIabSetupFinished.
		if(billingHelper == null)
		{
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			
			billingHelper = new IabHelper(this, base64EncodedPublicKey);
			
			try
			{
				billingHelper.startSetup(this);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(LOG_TAG, "IllegalArgumentException from IabHelper, disabling in-apps for now.");
				m_bIAP_Disabled = true;
			}
		
			billingHelper.enableDebugLogging(mDebug);
		}
		
		// Initializing MOGA controller
		m_Controller = Controller.getInstance(this);
		try
		{
			// If init throws, the listener is never registered, so no controller events reach
			// BiteJni.
			m_Controller.init();
		}
		catch (IllegalArgumentException e)
		{
			Log.e(LOG_TAG, "IllegalArgumentException from Moga.init, disabling moga-controller for now.");
			m_bMOGA_Disabled = true;
		}
		
		// The Handler is created on the thread running onCreate, which is the UI thread.
		if(m_bMOGA_Disabled == false)
			m_Controller.setListener(new MOGAControllerListener(), new Handler());
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Pixel size divided by dots per inch gives inches per side. Example: 1280x720 at 320 dpi
		// gives 4 and 2.25 inches, so the diagonal is sqrt(16 + 5.0625), about 4.59.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		
		
		Log.i(LOG_TAG, "xdpi : " + dm.xdpi);
		Log.i(LOG_TAG, "ydpi : " + dm.ydpi);
		
		Log.i(LOG_TAG, "widthPixels : " + dm.widthPixels);
		Log.i(LOG_TAG, "heightPixels : " + dm.heightPixels);
		
		Log.i(LOG_TAG, "density : " + dm.density);
		Log.i(LOG_TAG, "densityDpi : " + dm.densityDpi);
		
		float sizeX = dm.widthPixels / dm.xdpi; 
		float sizeY = dm.heightPixels / dm.ydpi;
		
		Log.i(LOG_TAG, "Screen inches : " + screenInches);
		Log.i(LOG_TAG, "SizeX: " + sizeX);
		Log.i(LOG_TAG, "SizeY: " + sizeY);
		

		
		// Runs on every onStart, not only once, so the native side receives the size each time the
		// activity becomes visible.
		BiteJni.InitCppTest((float)screenInches);
		
		// Paired with onEndSession in onStop, so each visible period is one Flurry session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (mMainTask != null)
			mMainTask.onPause(true);
		
		if(m_Controller != null)
			m_Controller.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mMainTask != null)
			mMainTask.onResume();
		
		if(m_Controller != null)
			m_Controller.onResume();
		
		System.gc();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The task is told to leave before JniOnDestroy, so it stops while the native side is
		// still up.
		if (mMainTask != null)
			mMainTask.onLeave();
		
		BiteJni.JniOnDestroy();
		
		mMainTask = null;
		
		if(m_Controller != null)
			m_Controller.exit();
		
		// Disposing of helper
		disposeBillingHelper();
		
		// Ends the whole process, so static and native state are discarded and the next launch
		// starts from a fresh process.
		System.exit(0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mMainTask != null)
			mMainTask.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))
        	m_bPurchaseInProgress = true;
		else
			m_bPurchaseInProgress = false;
	}
	
	private void disposeBillingHelper()
	{
        if (billingHelper != null)
        {
            billingHelper.dispose();
        }
        // Nulling the field makes later PurchaseIAP calls return false.
        billingHelper = null;
    }
	

	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if(m_bIAP_Disabled == true)
			return;
		
		// On failure nothing is set, so billing stays reported as unsupported.
		if (!result.isSuccess())
		{
		}
		else
		{
			m_bIapInitialized = true;
			
			// These product IDs are queried for details; passing true asks for SKU details along
			// with owned items, and the result arrives in onQueryInventoryFinished.
			List<String> skuList = new ArrayList<String>();
			
			skuList.add("com.garratro.repulze.iap.toolkit_pack1");
			skuList.add("com.garratro.repulze.iap.toolkit_pack2");
			skuList.add("com.garratro.repulze.iap.toolkit_pack3");
			skuList.add("com.garratro.repulze.iap.toolkit_pack4");
			
			skuList.add("com.garratro.repulze.iap.goldskin_hover_a");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_b");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_c");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_d");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_e");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_f");
			skuList.add("com.garratro.repulze.iap.goldskin_hover_g");
			
			skuList.add("com.garratro.repulze.iap.hover_g");
			
			skuList.add("com.garratro.repulze.iap.storage_pack1");
			
			billingHelper.queryInventoryAsync(true, skuList, this);
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		if(result.isFailure() == false)
		{
			// Rebuilt from scratch on each successful query; on failure the old lists and
			// m_bSkusRead are left unchanged.
			m_listSku = new ArrayList<SkuDetails>();
			
			List<String> skuList = inv.getAllSkus();
			for(String sku_id:skuList)
			{	
				SkuDetails sku_details = inv.getSkuDetails(sku_id);
				m_listSku.add(sku_details);
			}
			
			List<String> ownedList = inv.getAllOwnedSkus();
		    m_listOwned = inv.getAllOwnedSkus();
		    
		    for(String sku_id:ownedList)
			{
			}
			m_bSkusRead = true;
		}
	}
	
	/**
	 * Returns false until setup has succeeded and the SKU list has been read; otherwise it pushes
	 * all prices and owned SKUs to native code and returns true, even when nothing is owned.
	 */
	public boolean CheckPurchases()
	{
		if(m_bIapInitialized == false || m_bIAP_Disabled == true)
			return false;
		
		if(m_listSku != null)
		{
			for(SkuDetails sku_details : m_listSku)
			{
				BiteJni.UpdateOfferData(sku_details.getSku(), sku_details.getPrice());
			}
		}
		else
		{
			return false;
		}
		
		if(m_listOwned != null)
		{
			// Only flush for the last owned sku
			for (int sku_index = 0; sku_index < m_listOwned.size(); sku_index++)
			{
				// Only the last index flushes. Example: three owned SKUs give indices 0, 1, 2
				// against size-1 of 2, so flush is false, false, true; an empty list makes no
				// SetPurchased call at all.
				boolean bFlush = (sku_index  >= (m_listOwned.size()-1));
				BiteJni.SetPurchased(m_listOwned.get(sku_index), bFlush);
		    }
		}
		
		return true;
	}
	
	/**
	 * A return of true means only that the purchase flow was launched; the outcome arrives later
	 * through mPurchaseFinishedListener.
	 */
	public boolean PurchaseIAP(String sku)
	{
		if(m_bIapInitialized == false || 
		   billingHelper == null ||   
		   m_bIAP_Disabled == true ||
		   m_bPurchaseInProgress == true)
			return false;
		
		// Saved because the failure path reports this SKU and does not read the Purchase argument.
		m_strLastSku = sku;		
		m_bPurchaseInProgress = true;
		billingHelper.launchPurchaseFlow(this, sku, IAB_REQUEST_ID, mPurchaseFinishedListener);
		
		return true;
	}
	
	String m_strLastSku;
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
	    @Override
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	    {
	    	m_bPurchaseInProgress = false;
	    	if (result.isFailure())
	    	{
	            // Handle error
	    		int error_code = 3; // general error
	    		
	    		switch(result.getResponse())
	    		{
	    			case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
	    				error_code = 4;//cancelled
	    				break;
	    			case IabHelper.IABHELPER_USER_CANCELLED:
	    				error_code = 4;//cancelled
	    				break;
	    				
	    			case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
	    				error_code = 7;// Already owned
	    				break;	    				
	    		}
	    		
	            BiteJni.OnPurchaseComplete(m_strLastSku, error_code);
	    		return;
	    	}
	    	else
	    	{
	    		String sku = purchase.getSku();
	    		BiteJni.OnPurchaseComplete(sku, 5);
	    		
	    		// Every successful purchase is consumed at once with no completion listener, so
	    		// the same SKU can be bought again.
	    		billingHelper.consumeAsync(purchase, null);
	    	}
	    }
	};
	
	public boolean IsIapSupported()
	{
		return m_bIapInitialized;
	}
	
	public boolean AreSkusRead()
	{
		return m_bSkusRead;
	}
	
	/**
	 * Both product versions use the same key table; keys are mapped to single bit values such as 1
	 * for left and 1024 for R1.
	 */
	class MOGAControllerListener implements ControllerListener
	{
        @Override
        public void onKeyEvent(KeyEvent event)
        {
        	boolean down = false;
        	int button = -1;
        	
        	// ACTION_DOWN is a press. Any other action counts as a release.
        	if(event.getAction() == KeyEvent.ACTION_DOWN)
        		down = true;
        	    	
        	// Map controller keys to the engine's button bit flags, per product version
        	switch(m_Controller.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
        	{
        		case Controller.ACTION_VERSION_MOGA:
        		{
        			switch(event.getKeyCode())
        			{
        				case KeyEvent.KEYCODE_BUTTON_X:
        					button = 16;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_Y:
        					button = 128;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_A:
        					button = 16;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_B:
        					button = 32;
        					break;
        				case KeyEvent.KEYCODE_DPAD_RIGHT:
        					button = 2;
        					break;
        				case KeyEvent.KEYCODE_DPAD_LEFT:
        					button = 1;
        					break;
        				case KeyEvent.KEYCODE_DPAD_UP:
        					button = 4;
        					break;
        				case KeyEvent.KEYCODE_DPAD_DOWN:
        					button = 8;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_START:
        					button = 256;
        					break;        					
        				case KeyEvent.KEYCODE_BUTTON_L1:
        					button = 512;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_R1:
        					button = 1024;
        					break;
        			}
        			
        			break;
        		}
        		case Controller.ACTION_VERSION_MOGAPRO:
        			switch(event.getKeyCode())
        			{
        				case KeyEvent.KEYCODE_BUTTON_X:
        					button = 16;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_Y:
        					button = 128;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_A:
        					button = 16;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_B:
        					button = 32;
        					break;
        				case KeyEvent.KEYCODE_DPAD_RIGHT:
        					button = 2;
        					break;
        				case KeyEvent.KEYCODE_DPAD_LEFT:
        					button = 1;
        					break;
        				case KeyEvent.KEYCODE_DPAD_UP:
        					button = 4;
        					break;
        				case KeyEvent.KEYCODE_DPAD_DOWN:
        					button = 8;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_START:
        					button = 256;
        					break;        					
        				case KeyEvent.KEYCODE_BUTTON_L1:
        					button = 512;
        					break;
        				case KeyEvent.KEYCODE_BUTTON_R1:
        					button = 1024;
        					break;
        			}
        			
        			break;
        	}
        	
        	// Keys without a mapping, and any other product version, leave button at -1, so the
        	// event is dropped.
        	if(button > 0)
        	{
        		// Button calls to native code are made while holding lock_Input, the shared static
        		// lock declared at the end of this class.
        		synchronized(lock_Input)
        		{
        			BiteJni.JoystickButton(button, down);	
        		}        		
        	}
        }

        @Override
        public void onMotionEvent(MotionEvent event)
        {
        	float fAxisX = event.getAxisValue(MotionEvent.AXIS_X);
    		// Y is negated before it is passed on; for example a raw 0.5 arrives as -0.5.
    		float fAxisY = -event.getAxisValue(MotionEvent.AXIS_Y);
        	BiteJni.JoystickAxisInput(fAxisX, fAxisY);
        }

        @Override
        public void onStateEvent(StateEvent event)
        {
        	// Only connection changes reach native code; a low battery event is received but
        	// ignored.
        	switch(event.getState())
        	{
	            case StateEvent.STATE_CONNECTION:
	            {
	            	switch(event.getAction())
	            	{
	            		case StateEvent.ACTION_CONNECTED:
	        	        	BiteJni.JoystickStateChange(true);
	            			break;
	            		case StateEvent.ACTION_DISCONNECTED:
	        	        	BiteJni.JoystickStateChange(false);
	            			break;
	            	}
	            	break;
	            }
	            case StateEvent.STATE_POWER_LOW:
	            {
	            	if(event.getAction() == StateEvent.ACTION_TRUE)
	            	{
	            		//Your battery is running low.
	            	}
	            	break;
	            }
        	}
        }      
	};	
	
	public void Telemetry_Event(String eventID, String[] paramNames, String[] paramValues)
	{
		Map<String, String> eventParams = null;
		
		// With no names, eventParams stays null and the event is logged without parameters.
		if(paramNames.length > 0)
		{
			eventParams = new HashMap<String, String>();

			for(int index=0; index<paramNames.length; index++)
			{
				// Names and values are paired by index and the loop stops at the shorter array;
				// for example names {a,b,c} with values {1,2} give {a=1,b=2}. A repeated name
				// keeps its later value.
				if(index >= paramValues.length)
					break;
				eventParams.put(paramNames[index], paramValues[index]);	
			}			
		}
		
		FlurryAgent.logEvent(eventID, eventParams);
	}
	
	/**
	 * Shared lock for controller button calls into BiteJni.
	 */
	public static final Object lock_Input = new Object();
}

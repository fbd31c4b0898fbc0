/*
 * Wraps the legacy Facebook Android SDK client to log in, post to the user's feed, like an object
 * and fetch the friend list, and reports post and friend results to native code through BiteJni.
 * Initialize must run first, since it creates the shared client and the async runner that the
 * other methods use. Each public action first tries to restore a saved session. If that fails, it
 * records the action in mPendingEvent and starts login, and the login callback later runs the
 * recorded action and resets it. A post or friends response carrying an OAuthException clears the
 * session and takes the same login-then-retry path.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lorvibex.fuse.facebook.BaseDialogListener;
import com.lorvibex.fuse.facebook.BaseRequestListener;
import com.lorvibex.fuse.facebook.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuseFaceBook
{
	static final boolean mDebug = true;	
	static final String LOG_TAG = "FuseFaceBook";
	    
    /**
     * Static, so one client is shared by all instances. It stays null until Initialize runs, so
     * calls such as authorize or logout made before then throw a NullPointerException.
     */
    public static Facebook mFb = null;

    private AsyncFacebookRunner mAsyncRunner = null;
    /**
     * Permissions requested on every authorize call made by Auth.
     */
    private  String[] mPermissions = new String[] { "offline_access",
        								                    "read_stream",
        								                    "publish_stream" };
    private Activity mActivity;
    /**
     * Post parameters kept between PostOnWall and processPost, so a post delayed by login can
     * still be sent from the login callback. Cleared after a post response with no error field, or
     * by a friends response when no post is pending.
     */
    private Bundle mPostBundle = null;    
    private String mPostString;    
    /**
     * Guards Login: authorization starts only while this is false. Only a completed login sets it
     * true; a failed login, a logout or an OAuthException response sets it false.
     */
    private boolean mbLoggedin = false;
    /**
     * Target id kept for processLike, which may run later from the login callback.
     */
    private String  mLikeID;
    private String  mFBUID;

    /**
     * Only one action can wait for login, so a second action started before login completes
     * replaces the first one recorded here.
     */
    private int mPendingEvent = 0;
    private static final int kNone= 0;
    private static final int kPostOnWall = 1;
    private static final int kLike = 2;
    private static final int kGetFriends = 3;

    
	public void Initialize(String szAppID)
    {
	    // szAppID must be non-null, because toString is called on it while logging.
	    Log.i(LOG_TAG,"Initialize APPID="+szAppID.toString());
	    mFb = new Facebook(szAppID);
	    // processLike and processFriends replace this runner with a new one; processPost uses
	    // whichever runner is current.
	    mAsyncRunner = new AsyncFacebookRunner(mFb);
    }
    
    /**
     * LoginMode is passed straight to authorize; Login always passes -1.
     */
    void Auth(final Activity activity,int LoginMode)
    {
        mFb.authorize(activity, mPermissions, LoginMode, new BaseDialogListener() {         	
             
        	@Override
			public void onFacebookError(FacebookError e) {
	        	Log.i(LOG_TAG,"Login onFacebookError error!");
	            // Both error callbacks drop any stored session but leave mPendingEvent unchanged,
	            // so the waiting action runs after the next successful login.
	            SessionStore.clear(activity);
                mbLoggedin = false;
        	}

			@Override
            public void onError(DialogError e) {
	        	Log.i(LOG_TAG,"Login onError error!");	        	
	            SessionStore.clear(activity);
                mbLoggedin = false;
            }

			@Override
            public void onComplete(Bundle values) {
				// Null if the bundle has no id entry.
				mFBUID = values.getString("id");
				Log.i(LOG_TAG, 	"LOGIN COMPLETED: " +
								"EXPIRES = "+mFb.getAccessExpires()+ " " +
								"VALID = "+mFb.isSessionValid() + " " +
								"UID = " + mFBUID);
				
				Log.i(LOG_TAG,"LOGIN COMPLETED: BUNDLE KEYS = " + values.keySet().toString());
		        // The session is saved before the switch, so the pending action runs with the
		        // session just stored.
		        SessionStore.save(mFb,activity);
		        
		        // Runs the action recorded by Like, GetFriends, PostOnWall or an OAuthException
		        // retry. kNone matches no case, so nothing runs.
		        switch(mPendingEvent){
			        case kPostOnWall: {
			        	processPost(activity);
			        }; break;
			        case kLike: {
			        	processLike(activity);
			        }; break;
			        case kGetFriends: {
		        		processFriends(activity);
			        }; break;
		        };
		        
		        // Reset after the dispatch, so each recorded action runs at most once per
		        // completed login.
		        mPendingEvent = kNone;
		        
                mbLoggedin = true;
            }
        });    	
    }
    
    public void Login(final Activity activity)
    {
    	Log.i(LOG_TAG,"Login START");
    	// authorize shows a dialog, so the work is posted to the UI thread. Login returns before
    	// authorization starts, so the END log does not mean login has finished.
    	activity.runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
		       // When already logged in nothing happens, and any pending action stays recorded
		       // until a later login completes.
		       if (mbLoggedin==false)
		       {
		        Auth(activity,-1);
		       }
			}
    	});
    	Log.i(LOG_TAG,"Login END");    	   	
    }
    
    public void Logout(final Activity activity){
    	
	    Log.i(LOG_TAG,"Logout START");    	
	    activity.runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{		   
				// The session store is cleared and the flag reset only if logout does not throw
				// IOException.
				try {
					mFb.logout(activity);
		            SessionStore.clear(activity);
		            mbLoggedin = false;
				} catch (IOException e) {
					Log.e(LOG_TAG, "Error while opening page", e);
				} 
			}
    	});
	    Log.i(LOG_TAG,"Logout END");		    	
    }
    
    public void Like(Activity context, String likeID)
    {
        mLikeID = likeID;
		// restore loads any saved session into mFb. On failure the like waits for login; on
		// success it is sent now.
		if (!SessionStore.restore(mFb, context))
		{
			mPendingEvent = kLike;
			Login(context);
		}
		else
		{
			processLike(context);
		}   	
    }

    public void GetFriends(Activity context,boolean apponly)
    {
		if (!SessionStore.restore(mFb, context))
		{
			mPendingEvent = kGetFriends;
			Login(context);
		}
		else
		{
			processFriends(context);
		}   	    	
    	
    }
    
    public void PostOnWall(Activity context,String message,String description,String pictureUrl,String linkUrl,String linkName)
    {
        Log.i(LOG_TAG,">PostOnWall");
        
        Log.i(LOG_TAG,">> message: " + message);
        Log.i(LOG_TAG,">> description: " + description);
        Log.i(LOG_TAG,">> pictureUrl: " + pictureUrl);
        Log.i(LOG_TAG,">> linkUrl: " + linkUrl);
        Log.i(LOG_TAG,">> linkName: " + linkName);
        
        // A new bundle is built on every call, replacing any post still waiting for login. Note
        // the mapping: message goes under description, and description goes under caption.
        mPostBundle = new Bundle();
        
        mPostBundle.putString("name", linkName );
        mPostBundle.putString("link", linkUrl );
        mPostBundle.putString("caption", description );        
        mPostBundle.putString("description", message);
        mPostBundle.putString("picture", pictureUrl );

		if (!SessionStore.restore(mFb, context)) 
		{
			mPendingEvent = kPostOnWall;
			Login(context);
		}
		else 
		{
			processPost(context);
			Log.i(LOG_TAG,"<PostOnWall");
		}
    }    
    
    
    public void processPost(final Activity activity) {

    	Log.i(LOG_TAG,">processPost");    	
        // Posts mPostBundle to the user's feed. The outcome goes to native code through
        // BiteJni.OnEventMessage.
        mAsyncRunner.request("me/feed",mPostBundle, "POST", new BaseRequestListener() 
        {
        	@Override
            public void onComplete(String response, Object state) 
            {
        		try
        		{
        			JSONObject json = new JSONObject(response);
        			// A response with no error field, or one that does not parse as a JSON object,
        			// goes on to the success report below.
        			if (json.has("error"))
        			{
        				JSONObject error = json.getJSONObject("error");
        				// An OAuthException means the session is no longer accepted. The stored
        				// session is dropped, the post is recorded as pending with its bundle
        				// kept, and login starts again so the post is retried afterwards.
        				if (error.getString("type").equals("OAuthException"))
        				{
        					Log.i(LOG_TAG, "OAuthException error: "+response);
        					SessionStore.clear(activity);					
        					SessionStore.restore(mFb, activity);				
        					mPendingEvent = kPostOnWall;
        					mbLoggedin = false;
        					Login(activity);
        					return;
        				}
    				
        				// Other error types are reported as failed, with the type as the message.
        				// The bundle is kept.
        				BiteJni.OnEventMessage(BiteJni.Event_Connect, BiteJni.Facebook_Post, BiteJni.Result_Failed, 0, error.getString("type"));
        				return;
        			}

        		}catch (JSONException e)
        		{
        		}         		  		
                Log.i(LOG_TAG, "Post Complete! Response: " + response.toString());        	
                BiteJni.OnEventMessage(BiteJni.Event_Connect, BiteJni.Facebook_Post, BiteJni.Result_Success, 0, "bleh");
        		// Reached only when the response carried no error.
        		mPostBundle = null;
            }
        }, null);
    }
    
    public void processLike(Activity context ) {
        Log.i(LOG_TAG,"Like START");        
        // A fresh runner replaces the shared one before every like request.
        mAsyncRunner = new AsyncFacebookRunner(mFb);
        // Posts an empty bundle to the id's likes path. The response is only logged, and no result
        // goes to native code.
        mAsyncRunner.request(mLikeID+"/likes",new Bundle(), "POST", new BaseRequestListener() 
        {
        	@Override
            public void onComplete(String response, Object state) 
            {
                Log.i(LOG_TAG, "Like Complete! Response: " + response.toString());            	
            }
        }, null);
        Log.i(LOG_TAG,"Like END");
    }
    
    public void processFriends(final Activity activity ) {
        Log.i(LOG_TAG,"Friends START");
        mAsyncRunner = new AsyncFacebookRunner(mFb);
        // Uses the overload without an HTTP method argument, unlike the POST requests above.
        mAsyncRunner.request("me/friends",new Bundle(), new BaseRequestListener()
        {
            public void onComplete(String response, Object state) 
            {
        		try
        		{
        			JSONObject json = new JSONObject(response);

        			if (json.has("error"))
        			{
        				JSONObject error = json.getJSONObject("error");
        				// As in processPost, an OAuthException drops the session and retries the
        				// friends fetch after a new login.
        				if (error.getString("type").equals("OAuthException"))
        				{    				
        					Log.i(LOG_TAG, " processFriends OAuthException error");
        					SessionStore.clear(activity);					
        					SessionStore.restore(mFb, activity);				
        					mPendingEvent = kGetFriends;
        					mbLoggedin = false;
        					Login(activity);
        					return;
        				}    			
        				
                		// Other errors are reported as failed with the type, and control then
                		// falls through to the log below.
                		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,error.getString("type"));    				
        			}
        			else
        			{
        				// the user's own id is taken from the path of the paging link
        				String myurl = json.getJSONObject("paging").getString("next");
        				// The search starts at index 10 to pass the two slashes after a scheme
        				// such as https. startc lands just past the slash after the host, and endc
        				// lands on the next slash, so the id is the first path segment. A missing
        				// paging or next entry throws JSONException and is reported as failure by
        				// the catch.
        				int startc = myurl.indexOf("/",10)+1;
                        int endc = myurl.indexOf("/",startc); 
                        String myfbuid = myurl.substring(startc, endc);
                        Log.i(LOG_TAG, "Get friends! jsonNext: " + myfbuid);        				
				
        				JSONArray jsonArray = json.getJSONArray("data");      				

                        // Own id 7 with friends 11 and 12 gives me:7,11,12. An empty data array
                        // gives me:7.
                        String returnString = "me:"+myfbuid;

        				for (int i = 0; i < jsonArray.length(); i++)
					    {
        					returnString += ",";
						    returnString += jsonArray.getJSONObject(i).getLong("id");
					    }
        				BiteJni.OnEventMessage(BiteJni.Event_Connect, BiteJni.Connect_Facebook, 50, BiteJni.Result_Success, returnString);   				   				
                        Log.i(LOG_TAG, "Get friends! returnstring: " + returnString);        		    				
        			}
        		}catch (JSONException e)
        		{
            		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,"");	
        		}
                Log.i(LOG_TAG, "Get friends! Response: " + response.toString());        	
        		// Clears a leftover post bundle unless a post is still waiting for login.
        		if (mPendingEvent != kPostOnWall) mPostBundle = null;

            }

            @Override
            public void onIOException(IOException e, Object state) {
        		// Transport and SDK errors each report failure with a fixed message naming the
        		// kind of error.
        		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,"IOException");
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e,
                                                Object state) {
        		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,"onFileNotFoundException");
            }

            @Override
            public void onMalformedURLException(MalformedURLException e,
                                                Object state) {
        		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,"onMalformedURLException");
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
        		BiteJni.OnEventMessage(BiteJni.Event_Connect,BiteJni.Connect_Facebook,50,BiteJni.Result_Failed,"onFacebookError");
            }
        }, null);
        Log.i(LOG_TAG,"Like END");
    }    
}

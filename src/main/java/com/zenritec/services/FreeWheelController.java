/*
 * A static bridge between the Unity side and the FreeWheel wrapper. init stores the Unity activity
 * and player view and creates the wrapper, the public methods forward commands to it, and the
 * handle methods turn wrapper events into string messages sent to a configurable Unity object and
 * method. init must be called first, because every forwarding method uses mFreeWheel. The show
 * handlers also swap the activity's content view between the ad container and the Unity player.
 */
package com.zenritec.services;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class FreeWheelController {

    private static Activity     mUnityActivity = null;
    private static UnityPlayer  mUnityPlayer = null;
    private static FreeWheel    mFreeWheel = null;
    
    /**
     * The default target object and method for messages; init overrides both.
     */
    private static String mOnFreeWheelMessageObject = "Game";
    private static String mOnFreeWheelMessageMethod = "onFreeWheelMessage";
    
    /**
     * Payload strings passed as the single argument of the Unity callback method.
     */
    static final String kRequestStarted = "REQUEST_STARTED";
    static final String kRequestEnded = "REQUEST_ENDED";
    static final String kRequestFailed = "REQUEST_FAILED";
    static final String kSlotLoaded = "SLOT_LOADED";
    static final String kShowStarted = "SHOW_STARTED";
    static final String kShowEnded = "SHOW_ENDED";
    static final String kError = "ERROR";
    
    public static void init( Activity unityActivity, String callbackObject, String callbackMethod ) {
        
        //Init our unity stuff
        mUnityActivity = unityActivity;
        // Takes the first child of the content frame as the Unity player, so that
        // handleShowAdsEnded can restore it after the ad container has replaced it.
        mUnityPlayer = (UnityPlayer)((FrameLayout)mUnityActivity.getWindow().getDecorView().findViewById( android.R.id.content)).getChildAt(0);
        
        //Create the core FreeWheel objects
        mFreeWheel = FreeWheel.createInstance( mUnityActivity );
        
        mOnFreeWheelMessageObject = callbackObject;
        mOnFreeWheelMessageMethod = callbackMethod;
    }
    
    public static void setServerInfo( String server, int networkID, String profile, String sitesection, String videoassetid ) {
        mFreeWheel.setServerInfo(server, networkID, profile, sitesection, videoassetid );
    }
    
    public static void requestAds() {
        mFreeWheel.requestAds();
    }
    
    /**
     * Does nothing unless a slot has preloaded, whereas FreeWheel.showAdsElseRequest falls back to
     * a new request.
     */
    public static void showAds() {
        
        if ( mFreeWheel.isReadyToPlayAds() )
            mFreeWheel.showAds();
    }
    
    public static boolean isReadyToPlayAds() { return mFreeWheel.isReadyToPlayAds(); }
    
    //Video Display Base Notifications
    public static void handleRequestAdsStarted( FrameLayout adContainer ) {
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestStarted );
    }
    
    public static void handleRequestAdsEnded( FrameLayout adContainer ) {
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestEnded );
    }
    
    public static void handleSlotLoaded( FrameLayout adContainer ) {
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kSlotLoaded );
    }
    
    public static void handleRequestAdsFailed( FrameLayout adContainer ) {
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestFailed );
    }
    
    public static void handleShowAdsStarted( FrameLayout adContainer ) {
        // Replaces the whole content view with the ad container, which detaches the Unity player
        // until handleShowAdsEnded puts it back.
        mUnityActivity.setContentView( adContainer );
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kShowStarted );
    }
    
    public static void handleShowAdsEnded( FrameLayout adContainer ) {
        mUnityActivity.setContentView( mUnityPlayer );
        UnityPlayer.UnitySendMessage( mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kShowEnded );
    }
}

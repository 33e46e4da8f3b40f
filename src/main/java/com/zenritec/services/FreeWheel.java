/*
 * Wraps the ad SDK for one Activity: a singleton holds server targeting data, builds a fresh ad
 * context for each request, preloads the pre-roll slots from the response and plays them one at a
 * time inside its own FrameLayout. The expected order is setServerInfo, then requestAds, then
 * showAds once isReadyToPlayAds is true. Each SDK event is forwarded as a static notification to
 * FreeWheelController. The waitingRequestResult flag blocks overlapping requests,
 * preloadedSlotCount tracks how many preloaded slots are still unplayed, and temporalSlots is the
 * queue that showAds pops from.
 */
package com.zenritec.services;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class FreeWheel {
    
    private Activity activity;
    
    /**
     * Shared singleton, replaced by createInstance whenever a different Activity is passed in.
     */
    public static FreeWheel instance = null;
    
    //Main FreeWheel classes
    private IAdManager adManager;
    /**
     * Replaced on every request by createAndConfigAdContext, and disposed and set to null by
     * showAds once the slot queue is empty.
     */
    private IAdContext adContext;
    private IConstants freeWheelConstants;
    
    //Boolean value for avoiding request ads concurrency
    private boolean waitingRequestResult;
    
    //Slots to preload and play
    private ArrayList<ISlot> temporalSlots;
    
    //Variables to hold server info data
    private String   server = null;
    /**
     * The value -1 means not set; requestAds refuses to run while this is -1 or any of the four
     * strings around it is still null.
     */
    private int      networkId = -1;
    private String   profile = null;
    private String   siteSection = null;
    private String   videoAssetId = null;
    
    //Demo data
    private String   demoServer = "http://demo.v.fwmrm.net";
    private int      demoNetworkId = 42015;
    private String   demoProfile = "fw_tutorial_android";
    private String   demoSiteSection = "fw_tutorial_android";
    private String   demoVideoAssetId = "fw_simple_tutorial_asset";
    
    //Misc requesting values
    private int      videoDuration = 160;
    /**
     * Timeout handed to submitRequest for each ad request.
     */
    private double   requestTimeout = 90;
    
    //Advertisement container
    private FrameLayout videoContainer;
    
    //Advertisement countdown counter
    private int remainingTime;
    TextDrawable countdownText = null;
    /**
     * A single Timer shared by every UpdateCountdownTask run. It is created on the UI thread in
     * the constructor, so it stays null until that posted runnable has executed.
     */
    private Timer countdownTimer = null;
    TextView titleView = null;
    
    //Counter for preloaded ad slots
    private int preloadedSlotCount;
    
    //Singleton constructor
    private FreeWheel( Activity holderActivity ) {
        
        this.activity = holderActivity;
        this.waitingRequestResult = false;
        
        // The ad manager is fetched from the application context, while the views below need the
        // Activity itself.
        createAdManager();
        
        // Views must be built on the UI thread, so the container, text and timer are created
        // asynchronously; fields read by other methods stay null until this runnable runs.
        activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
                
                videoContainer = new FrameLayout( activity );
                
                countdownText = new TextDrawable();
                countdownText.setText("");
                countdownText.setTextSize( 30.0f );
                countdownText.setPosition( 15.0f, 45.0f );
                
                LinearLayout layout = new LinearLayout( activity );
                layout.setOrientation( LinearLayout.VERTICAL );
                layout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
                
                titleView = new TextView( activity );            
                ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);            
                titleView.setLayoutParams(lparams);    
                titleView.setText("Hallo Welt!");
                videoContainer.addView( titleView );
                
                // Keeps the label above any views added to the container later; showAds repeats
                // this after each slot starts playing.
                titleView.bringToFront();
                
                countdownTimer = new Timer();
            }
            
        });
        
        
    }
    
    /**
     * Stores the seconds in a field and posts the text update. The runnable reads remainingTime
     * only when it runs, so a second call made before then makes both updates show the newer
     * value; for example, 17 produces "... resume in 17 seconds."
     */
    public void setCountdownText( int seconds ) {
        
        remainingTime = seconds;
        
        activity.runOnUiThread( new Runnable() {
            
            @Override 
            public void run() {
                
                String t = "[Advertisement] Your game will resume in " + Integer.toString( remainingTime ) + " seconds.";
                countdownText.setText( t );
                
                titleView.setText( t );
                titleView.invalidate();
                titleView.bringToFront();
                
            }
        });
        
        
    }
    
    //Singleton instantation method
    public static FreeWheel createInstance( Activity activity ) {
        // A new instance is built when none exists or the caller passes a different Activity, so
        // the old instance's slots and context are dropped rather than reused.
        if ( instance == null || instance.activity != activity )
            instance = new FreeWheel( activity );
        return instance;
    }
    
    private void createAdManager() { adManager = AdManager.getInstance( activity.getApplicationContext() ); }
    
    /**
     * Must come before requestAds. The manager receives the server and network now, while profile,
     * site section and asset id are applied only when each request builds its context.
     */
    public void setServerInfo( String _server, int _networkID, String _profile, String _sitesection, String _videoassetid ) {
        this.server = _server;
        this.networkId = _networkID;
        this.profile = _profile;
        this.siteSection = _sitesection;
        this.videoAssetId = _videoassetid;
        
        adManager.setServer( server );
        adManager.setNetwork( networkId );
    }
    
    /**
     * Validation runs on the UI thread, so a rejected call still reports its failure
     * asynchronously through handleFailedRequest. A call made while an earlier request is pending
     * is also reported as failed rather than queued.
     */
    public void requestAds() {
        
        activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
                
                if ( server == null || networkId == -1 || profile == null || siteSection == null || videoAssetId == null ) {
                    Log.d( "FW", "Server info missing. Use setServerInfo() first." );
                    handleFailedRequest();
                }
                else {
                    
                    if ( waitingRequestResult ) {
                        Log.d( "FW", "Currently waiting on previous ad request, ignoring new request." );
                        handleFailedRequest();
                    }
                    else {
                        
                        //Use createAndConfigAdContext wrapper
                        createAndConfigAdContext();
                        
                        // Set before submitting, so any later requestAds is rejected until the
                        // completion listener or a preload event clears the flag.
                        waitingRequestResult = true;
                        adContext.submitRequest( requestTimeout );
                        FreeWheelController.handleRequestAdsStarted( videoContainer );
                        
                    }
                }
            }
        });
        
    }
    
    /**
     * Builds a new context for each request and attaches the targeting data, the activity, the
     * display container and the listeners; it must run before submitRequest, which uses adContext.
     */
    private void createAndConfigAdContext() {
        
        //A fresh ad context is created for every ad request.
        adContext = adManager.newContext();
        // The constants come from the new context and are reused by the listeners and by showAds.
        freeWheelConstants = adContext.getConstants();
        
        //Set the parameters needed for profile-based targeting when calling into resource servers.
        adContext.setProfile( profile, null, null, null );
        
        //Set the parameters needed for site section-based targeting when calling into resource servers.
        adContext.setSiteSection( siteSection, randomInt(), 0, freeWheelConstants.ID_TYPE_CUSTOM(), 0 );
        
        //Set the parameters needed for video asset-based targeting when calling into resource servers.
        adContext.setVideoAsset( videoAssetId, videoDuration, null, 
                freeWheelConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_NONE(),
                randomInt(), 0, freeWheelConstants.ID_TYPE_CUSTOM(), 0, freeWheelConstants.VIDEO_ASSET_DURATION_TYPE_EXACT() );
        
        adContext.setActivity( activity );
        
        //Register video display base
        adContext.registerVideoDisplayBase( videoContainer );
        
        // Listeners are bound to this context only; the previous context keeps its own listeners.
        addContextListeners();
        
    }
    
    private void addContextListeners() {
        
        //On request completion, start preloading on success or report the failure.
        adContext.addEventListener( freeWheelConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {

            @Override
            public void run( IEvent requestCompleted ) {
                
                boolean sameType = freeWheelConstants.EVENT_REQUEST_COMPLETE().equals( requestCompleted.getType() );
                // The success flag is read from the event data as a string and parsed, so any
                // value other than "true" (ignoring case) counts as a failure.
                String successString = requestCompleted.getData().get( freeWheelConstants.INFO_KEY_SUCCESS() ).toString();
                boolean requestWasSuccesful = Boolean.valueOf( successString );
                if( sameType && requestWasSuccesful ) {
                    handleSuccessfulRequest();
                }
                else {
                    // Only a failure clears the pending flag here; on success it stays set until
                    // the first slot preloads or the slot list turns out to be empty.
                    waitingRequestResult = false;
                    handleFailedRequest();
                }
            }
        });
        
        //Count preloaded slots
        adContext.addEventListener( freeWheelConstants.EVENT_SLOT_PRELOADED(), new IEventListener() {

            @Override
            public void run( IEvent slotPreloaded ) {
                
                Log.d( "FW", "slot preloaded" );
                // Any preload ends the pending state, so a new request can be accepted while other
                // slots are still loading.
                waitingRequestResult = false;
                
                ++preloadedSlotCount;
                // Only the change from 0 to 1 notifies the controller. For example, three preloads
                // send a single SLOT_LOADED, and once showAds brings the counter back to zero, the
                // next preload notifies again.
                if ( preloadedSlotCount == 1 ) {
                    
                    //Once we have at least one preloaded slot, tell the controller
                    
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            FreeWheelController.handleSlotLoaded( videoContainer );
                        }
                    });
                    
                }
                
            }
        });
        
        //When a slot ends, continue with the next ad if it was a pre-roll.
        adContext.addEventListener( freeWheelConstants.EVENT_SLOT_ENDED(), new IEventListener() {

            @Override
            public void run( IEvent slotEnded ) {
                
                //On pre-roll ad ending, just show ads
                String completedSlotID = (String) slotEnded.getData().get( freeWheelConstants.INFO_KEY_CUSTOM_ID() );
                // The event carries the ended slot's custom id, which is looked up to find its
                // time position class.
                ISlot completedSlot = adContext.getSlotByCustomId( completedSlotID );
                // Ending a pre-roll chains straight into showAds, which plays the next queued slot
                // or, if the queue is empty, ends the show and disposes the context.
                if ( completedSlot.getTimePositionClass() == freeWheelConstants.TIME_POSITION_CLASS_PREROLL() )
                    showAds();
            }
        });
        
    }
    
    /**
     * Callers may be off the UI thread, so the controller notification is posted to it.
     */
    private void handleFailedRequest() {
        Log.d( "FW", "Request Failed!" );
        
        activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
                FreeWheelController.handleRequestAdsFailed( videoContainer );
            }
        });
        
    }
    
    /**
     * Called from the completion listener. It resets the preload counter, keeps only the pre-roll
     * slots and preloads them on the UI thread.
     */
    private void handleSuccessfulRequest() {
        
        Log.d( "FW", "Request Successful!" );
        
        //For this Preloader we just want to preload the non-temporal ads
        preloadedSlotCount = 0;
        temporalSlots = adContext.getSlotsByTimePositionClass( freeWheelConstants.TIME_POSITION_CLASS_PREROLL() );
        // With no pre-roll slots nothing is preloaded, so the pending flag is cleared here
        // instead.
        if ( temporalSlots.isEmpty() )
            waitingRequestResult = false;
        
        //Start preloading the slots
        activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
                
                // temporalSlots is read only when this runnable runs, so a second successful
                // request before then would replace the list.
                for ( ISlot slot : temporalSlots ) {
                    slot.preload();
                }
                
                //Tell the controller the request has ended
                FreeWheelController.handleRequestAdsEnded( videoContainer );
            }
        });
    }
    
    /**
     * Plays if at least one slot has preloaded, and otherwise starts a request without waiting for
     * it to finish.
     */
    public void showAdsElseRequest() {
        if ( isReadyToPlayAds() ) {
            showAds();
        }
        else {
            requestAds();
        }
    }
    
    /**
     * Plays one slot per call, taking it from the head of the queue. The SLOT_ENDED listener calls
     * back here after each pre-roll, so a queue of three plays all three in order and the fourth
     * call ends the show.
     */
    public void showAds() {
        
        activity.runOnUiThread( new Runnable() {
            
            @Override
            public void run() {
                
                if( temporalSlots.size() > 0 ) {
                    
                    //If we have more than one mid-roll to show, we can simply pop each sequential ad off the list
                    //by just always selecting the first one available.
                    FreeWheelController.handleShowAdsStarted( videoContainer );
                    
                    ISlot slot = temporalSlots.get( 0 );
                    
                    temporalSlots.remove( 0 );
                    // The first countdown tick comes after 250 ms; each tick then schedules the
                    // next one 200 ms later until the playhead reaches the duration.
                    countdownTimer.schedule( new UpdateCountdownTask( slot ), 250 );
                    
                    // Shows the full slot length straight away, truncated; for example, 30.7 s
                    // shows as 30.
                    setCountdownText( (int)slot.getTotalDuration() );
                    
                    slot.play();
                    titleView.bringToFront();
                    
                    // Keeps the counter in step with the queue, so isReadyToPlayAds turns false
                    // once the preloaded slots are used up.
                    --preloadedSlotCount;
                }
                else {
                    // The game view is swapped back through the controller before the context is
                    // released.
                    FreeWheelController.handleShowAdsEnded( videoContainer );
                    
                    //Make sure to dispose the context when the ad sequence has finished
                    adContext.dispose();
                    adContext = null;
                }
                
            }
            
        });
        
    }
    
    public boolean isReadyToPlayAds() { return preloadedSlotCount > 0; }
    
    /**
     * Math.random is below 1, so the result lies between 0 and Integer.MAX_VALUE - 1; it serves as
     * the random id for the site section and the video asset.
     */
    private int randomInt() { return (int)Math.floor( Math.random() * Integer.MAX_VALUE ); }
    
    /**
     * A self-rescheduling countdown tick for one slot, run on the Timer thread; setCountdownText
     * posts the text change to the UI thread.
     */
    class UpdateCountdownTask extends TimerTask {
        
        private ISlot slot = null;
        
        public UpdateCountdownTask(ISlot slot) {
            this.slot = slot;
        }
        
        @Override
        public void run() {
            
            double currentTime = slot.getPlayheadTime();
            double totalTime = slot.getTotalDuration();
            // Stops once the playhead reaches the total duration. The remaining seconds are
            // truncated, so 12.9 s left shows as 12.
            if (slot != null && currentTime < totalTime) {
                setCountdownText( (int)(totalTime - currentTime ) );
                titleView.postInvalidate();
                countdownTimer.schedule(new UpdateCountdownTask(slot), 200);
            }
        }
    }
    
    /**
     * A Drawable that paints one line of left-aligned, white, bold, shadowed text at a fixed
     * position.
     */
    public class TextDrawable extends Drawable {
        
        private final Paint paint = new Paint();
        private float textSize = 22;
        private float textXPos = 0;
        private float textYPos = 0;
        private String text = "";
        
        public TextDrawable() {
            paint.setColor(Color.WHITE);
            paint.setTextSize( textSize );
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(6, 0, 0, Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        
        @Override
        public void draw(Canvas canvas) {
            
            // Scales the text size by canvas width relative to 1440 pixels; at 720 px wide, a size
            // of 30 draws at 15. The position itself is not scaled.
            final float scalar = canvas.getWidth() / 1440.0f;
            paint.setTextSize( textSize * scalar);
            canvas.drawText(text, textXPos, textYPos, paint);
        }
        
        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }
        
        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
        
        @Override
        public int getOpacity() {
            // Always translucent, since the shadowed text covers only part of the bounds.
            return PixelFormat.TRANSLUCENT;
        }
        
        public void setText(String text) {
            this.text = text;
        }
        
        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }
        
        public void setPosition( float x, float y ) {
            this.textXPos = x;
            this.textYPos = y;
        }
    }
}

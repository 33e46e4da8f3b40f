package com.calmetia.freewheel;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * This class is responsible for all the management of freeWheel ads.
 * Just need to call requestAds() as soon as you get the video asset, and
 * showAds() when the video is ready to be played.
 */
public class FreeWheel {

    // Network side configurations
    private final String server = "http://demo.v.fwmrm.net/";
    private final int networkId = 42015;
    private final String profile = "fw_tutorial_android";
    private final String siteSection = "fw_tutorial_android";
    private final String videoAssetId = "fw_simple_tutorial_asset";
    private final int videoDuration = 160;
    private final double requestTimeout = 90.0;

    // FreeWheel ad variables
    private IAdManager adManager;
    private IAdContext adContext;
    private IConstants freeWheelConstants;
    private FrameLayout videoContainer;
    private Activity activity;
    private boolean waitingRequestResult;
    private ArrayList<ISlot> temporalSlots;
    private int preloadedSlotCount;

    public static FreeWheel instance = null;


    /**
     * The FrameLayout is built on the UI thread. requestAds posts its work to the same thread
     * later, so the container exists before registerVideoDisplayBase uses it.
     */
    private FreeWheel(Activity holderActivity) {
        activity = holderActivity;
        waitingRequestResult = false;
        CreateAdManager();
        activity.runOnUiThread(new Runnable() {
           @Override
            public void run() {
                videoContainer = new FrameLayout(activity);
            }
        });
    }

    /**
     * A new instance replaces the old one when the activity changes. The static helpers below need
     * this to have run first, or instance is null.
     */
    public static FreeWheel createInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new FreeWheel(activity);
        }
        return instance;
    }

    private void CreateAdManager() {
        adManager = AdManager.getInstance(activity.getApplicationContext());
        adManager.setServer(server);
        adManager.setNetwork(networkId);
    }

    public void requestAds() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blocks a second request while one is pending. The flag is cleared on failure, on
                // the first preloaded slot, when no prerolls come back, or when the ads end.
                if (!waitingRequestResult) {
                    Log.d("FreeWheel", "isn't waiting; will make ad request");
                    // Setup ad context
                    createAndConfigAdContext();

                    // Set before submitting so a call arriving before the response is ignored.
                    waitingRequestResult = true;
                    // Send ads request
                    adContext.submitRequest(requestTimeout);
                }
            }
        });

    }

    /**
     * Internal function to setup the ad context's parameter, and all the
     * listeners needed for slot(preroll) completion.
     */
    private void createAndConfigAdContext()
    {
        // Each request builds a fresh context with its own listeners and slots.
        adContext = adManager.newContext();
        freeWheelConstants = adContext.getConstants();

        // Config respective network parameter
        adContext.setProfile(profile, null, null, null);

        adContext.setSiteSection(
                siteSection,
                randomInt(),
                0, freeWheelConstants.ID_TYPE_CUSTOM(),
                0
        );

        adContext.setVideoAsset(
                videoAssetId,
                videoDuration,
                null,
                freeWheelConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_NONE(),
                randomInt(),
                0,
                freeWheelConstants.ID_TYPE_CUSTOM(),
                0,
                freeWheelConstants.VIDEO_ASSET_DURATION_TYPE_EXACT()
        );

        adContext.setActivity(activity);
        adContext.registerVideoDisplayBase(videoContainer);
        addContextListeners();
    }

    private void addContextListeners()
    {
        // Add event listener for internal request complete
        adContext.addEventListener(
                freeWheelConstants.EVENT_REQUEST_COMPLETE(),
                new IEventListener() {
                    @Override public void run(IEvent evt) {
                        // Both parts are always evaluated
                        boolean success =
                                freeWheelConstants.EVENT_REQUEST_COMPLETE().equals(evt.getType())
                                        & Boolean.valueOf(evt.getData().get(freeWheelConstants.
                                        INFO_KEY_SUCCESS()).toString());

                        // Boolean.valueOf is true only for "true" in any letter case. Any other
                        // value counts as a failed request.
                        if (success) {
                            handleSuccesfullRequest();
                        } else {
                            // Clearing the flag lets the next requestAds try again.
                            waitingRequestResult = false;
                            Log.d("FreeWheel", "Request Fail!!!");
                        }
                    }
                }
        );

        // Event listener triggered when a slot is preloaded succesfully
        adContext.addEventListener(
                freeWheelConstants.EVENT_SLOT_PRELOADED(),
                new IEventListener() {
                    @Override public void run(IEvent evt) {
                            Log.d("Freewheel", "slot preloaded");
                        // Cleared on the first preloaded slot, so showing can start without
                        // waiting for every slot.
                        waitingRequestResult = false;
                        // Counts preloads. showAds decrements it once per slot played, so
                        // isReadyToPlayAds stays true while preloaded slots remain.
                        preloadedSlotCount++;
                    }
                }
        );

        // Add event listener for internal internal slot complete
        adContext.addEventListener(
                freeWheelConstants.EVENT_SLOT_ENDED(),
                new IEventListener() {
                    @Override public void run(IEvent evt) {
                        String customId = (String) evt.getData().get(
                                freeWheelConstants.INFO_KEY_CUSTOM_ID()
                        );
                        ISlot slot = adContext.getSlotByCustomId(customId);

                        // Once a preroll ends, continue with the next slot
                        if (slot.getTimePositionClass() ==
                                freeWheelConstants.TIME_POSITION_CLASS_PREROLL()) {
                            // Playing the next slot, or ending the ads when none is left, chains
                            // all prerolls one after another.
                            showAds();
                        }
                    }
                }
        );
    }

    private void handleSuccesfullRequest()
    {
        Log.d("FreeWheel", "Request Succesfull!");
        // Reset before preloading so counts from an earlier context are not carried over.
        preloadedSlotCount = 0;
        // If request successfull, preload all temporal slots.
        temporalSlots = adContext.getSlotsByTimePositionClass(
                freeWheelConstants.TIME_POSITION_CLASS_PREROLL()
        );
        // With no prerolls no preload event ever fires, so the flag has to be cleared here.
        if (temporalSlots.isEmpty()) {
            waitingRequestResult = false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Preloading runs on the UI thread, like play and dispose in showAds.
                for (ISlot slot : temporalSlots) {
                    slot.preload();
                }
            }
        });
    }

    /**
     * Shows ads if they were recieved otherwise requests the ads.
     */
    public void showAdsElseRequest() {
        if (isReadyToPlayAds()) {
            showAds();
        } else {
            requestAds();
        }
    }

    /***
     * Plays the next preloaded slot, or disposes the ad context when no
     * slots are left.
     */
    public void showAds()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before any successful request temporalSlots is null, so this reports the ads as
                // ended straight away.
                if (temporalSlots != null && temporalSlots.size() > 0) {
                    ISlot slot = temporalSlots.get(0);

                    // Start playing slot
                    slot.play();
                    ((FreeWheelActivity)activity).showAds(videoContainer);
                    // The slot is removed after play so the next call takes the following slot.
                    temporalSlots.remove(0);
                    preloadedSlotCount--;
                } else {
                    // No more ads to show. Notify activity and dispose ad resources
                    ((FreeWheelActivity)activity).handleAdsEnded(videoContainer);
                    if (adContext != null) {
                        adContext.dispose();
                    }
                    // Nulled so a later requestAds builds a new context instead of reusing a
                    // disposed one.
                    adContext = null;
                    // A request that the disposed context still waited on is over too
                    waitingRequestResult = false;
                }
            }
        });

    }

    /**
     *  Returns true if at least one ad slot is preloaded, so the showAds
     *  method would show something.
     */
    public boolean isReadyToPlayAds() {
        return preloadedSlotCount > 0;
    }

    private int randomInt()
    {
        // Math.random is below 1, so the result is always between 0 and Integer.MAX_VALUE - 1.
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
    }

    /**
     * unity3d helper functions
     */

    public static boolean _isReadyToPlayAds(){
        // These assume createInstance was already called for the current activity.
        return instance.isReadyToPlayAds();
    }

    public static void _requestAds() {
        instance.requestAds();
    }

    public static void _showAds() {
        instance.showAds();
    }

}

package com.calmetia.freewheel;

import android.widget.FrameLayout;

/**
 * Simple interface to handle the activity dependencies of this plugin.
 */
public interface FreeWheelActivity {

    /**
     * Creates the freeWheel instance.
     * @return The created freewheel instance
     */
    public FreeWheel initFreeWheel();

    /**
     * Called when a slot starts playing.
     * @param videoContainer The parent container for the ads
     */
    public void showAds(FrameLayout videoContainer);

    /**
     * Called when there are no more ads to show.
     * @param videoContainer The parent container for the ads
     */
    public void handleAdsEnded(FrameLayout videoContainer);

}

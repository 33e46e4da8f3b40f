// The host's part for com.calmetia.freewheel: the game's activity that loads the plug-in (the
// README's start and the tests use it). Its game view is the UnityPlayer that AndroidPlugin shows.
package com.valdano.lpt.example;

import android.widget.FrameLayout;

import com.calmetia.freewheel.FreeWheel;
import com.calmetia.freewheel.FreeWheelActivity;
import com.onevcat.uniwebview.AndroidPlugin;

/**
 * The plug-in calls showAds and handleAdsEnded to swap the content. The tests expect the
 * UnityPlayer back as content's first child afterwards.
 */
public class GameActivity extends AndroidPlugin implements FreeWheelActivity {

    @Override
    public FreeWheel initFreeWheel() {
        return FreeWheel.createInstance(this);
    }

    @Override
    public void showAds(FrameLayout videoContainer) {
        System.out.println("GameActivity.showAds: the ad container is the content");
        setContentView(videoContainer);
    }

    @Override
    public void handleAdsEnded(FrameLayout videoContainer) {
        System.out.println("GameActivity.handleAdsEnded: the game's view is the content again");
        // mUnityPlayer is set in AndroidPlugin.onCreate, so this holds only after create.
        setContentView(mUnityPlayer);
    }
}

/*
 * Checks com.calmetia.freewheel's FreeWheel as a GameActivity hosts it. Before each test a new
 * GameActivity is set up and creates the instance. Each test sets the ad server's answer through
 * AdManager.setAdServerAnswer and calls the static _requestAds, _isReadyToPlayAds and _showAds. It
 * then runs Robolectric's main looper or advances its clock so that posted events fire. The checks
 * read the activity's content view, whose first child is either an ad container or the
 * UnityPlayer, and the FreeWheelSDK log, which gets one line for each submitted request.
 */
package com.calmetia.freewheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.valdano.lpt.example.GameActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.Slot;

@RunWith(RobolectricTestRunner.class)
public class FreeWheelTest {

    /**
     * The preroll time position class; anAnswerWithoutPrerollsEndsTheWait adds one to it to get a
     * slot class that is not a preroll.
     */
    private final int preroll = new Constants().TIME_POSITION_CLASS_PREROLL();
    private ViewGroup content;

    @Before
    public void hostLoadsPlugin() {
        // FreeWheel.instance is static and would otherwise carry the previous test's instance;
        // AdManager's answer is static as well, which is why each test sets its own before
        // requesting.
        FreeWheel.instance = null;
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        content = game.findViewById(android.R.id.content);
        game.initFreeWheel();
    }

    @Test
    public void requestsThenShowsEachPrerollThroughTheHostActivity() {
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3), new Slot("preroll-2", preroll, 2));
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        // The first FreeWheelSDK line shows the server, network, profile, site section and video
        // asset that the request carried, although this test calls no setter for them.
        assertEquals("ad request to http://demo.v.fwmrm.net/, network 42015: profile fw_tutorial_android, "
                + "site section fw_tutorial_android, video asset fw_simple_tutorial_asset", ShadowLog.getLogsForTag("FreeWheelSDK").get(0).msg);
        assertTrue(FreeWheel._isReadyToPlayAds());

        FreeWheel._showAds();
        View adContainer = content.getChildAt(0);
        assertFalse(adContainer instanceof UnityPlayer);
        // At 3 seconds preroll-1's slot-ended event fires, yet the same container stays because
        // preroll-2 plays next; at 5 seconds (3 + 2) that one ends too, and the UnityPlayer is
        // back.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(adContainer, content.getChildAt(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertFalse(FreeWheel._isReadyToPlayAds());
    }

    @Test
    public void failedRequestLeavesItNotReadyAndASecondCallWhileWaitingIsIgnored() {
        // With no slots the answer is an empty array, which AdContext.submitRequest reports as a
        // failed request.
        AdManager.setAdServerAnswer();
        FreeWheel._requestAds();
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        // One log line means the second _requestAds, made before the looper ran the first one's
        // completion, submitted nothing.
        assertEquals(1, ShadowLog.getLogsForTag("FreeWheelSDK").size());
        assertFalse(FreeWheel._isReadyToPlayAds());

        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        // On an instance that is not ready, showAdsElseRequest makes a request; called again once
        // the instance is ready, it shows the ad, so the content is no longer the UnityPlayer.
        FreeWheel.instance.showAdsElseRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FreeWheel._isReadyToPlayAds());
        FreeWheel.instance.showAdsElseRequest();
        assertFalse(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void anAnswerWithoutPrerollsEndsTheWait() {
        // preroll + 1 is another time position class, so the request succeeds but finds no
        // preroll; the second logged request proves the first one's wait ended, since a request
        // made while waiting logs nothing, as the test above shows.
        AdManager.setAdServerAnswer(new Slot("midroll-1", preroll + 1, 30));
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("FreeWheelSDK").size());
        assertTrue(FreeWheel._isReadyToPlayAds());
    }

    @Test
    public void showAdsWithNothingToShowEndsTheAdsAndLaterRequestsStillWork() {
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        // Shows and requests are mixed before the looper runs; whatever they do, the single idle
        // below must still leave the instance ready.
        FreeWheel._showAds();
        FreeWheel._requestAds();
        FreeWheel._showAds();
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FreeWheel._isReadyToPlayAds());

        FreeWheel._showAds();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With the only 3-second preroll played, this _showAds has nothing to show, and the
        // UnityPlayer stays the content.
        FreeWheel._showAds();
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void aRecreatedActivityIsTheOneThatShowsTheAds() {
        // A second GameActivity is created after the one from the setup and given initFreeWheel;
        // the ads must appear in its content, not in the first one's.
        GameActivity recreated = Robolectric.setupActivity(GameActivity.class);
        recreated.initFreeWheel();
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        FreeWheel._showAds();
        assertFalse(((ViewGroup) recreated.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }
}

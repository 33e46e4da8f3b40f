/*
 * Drives com.zenritec.services' FreeWheelController through its static calls as Unity's C# would,
 * on an LPTActivity set up before each test. Each message that the controller sends to the game is
 * logged under the Unity tag as Game.OnFreeWheelMessage(...). unityMessages unwraps these messages
 * so the tests can compare the sequence of events in order. Ad answers come from
 * AdManager.setAdServerAnswer, and the tests run Robolectric's main looper or advance its clock so
 * that the ad context's posted events fire. The countdown test also waits in real time for the
 * countdown timer's thread.
 */
package com.zenritec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valdano.lptactivity.LPTActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
public class FreeWheelControllerTest {

    private final int preroll = new Constants().TIME_POSITION_CLASS_PREROLL();
    private LPTActivity activity;
    private ViewGroup content;

    @Before
    public void initFromUnity() {
        // FreeWheel here is this package's own class, not com.calmetia.freewheel's; its static
        // instance is cleared so that no earlier test's state remains.
        FreeWheel.instance = null;
        activity = Robolectric.setupActivity(LPTActivity.class);
        content = activity.findViewById(android.R.id.content);
        FreeWheelController.init(activity, "Game", "OnFreeWheelMessage");
    }

    @Test
    public void requestsThenShowsEachPrerollWithItsCountdown() throws InterruptedException {
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3), new Slot("preroll-2", preroll, 2));
        // SLOT_LOADED follows REQUEST_ENDED because the answer holds prerolls; compare
        // anAnswerWithoutPrerollsEndsTheWait, where SLOT_LOADED does not come.
        requestWithServerInfo();
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "SLOT_LOADED"), unityMessages());
        assertTrue(FreeWheelController.isReadyToPlayAds());

        FreeWheelController.showAds();
        ViewGroup adContainer = (ViewGroup) content.getChildAt(0);
        TextView title = (TextView) adContainer.getChildAt(0);
        // The countdown starts at preroll-1's whole 3 seconds.
        assertEquals("[Advertisement] Your game will resume in 3 seconds.", title.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second on the clock the playhead is min(3, 1000 / 1000.0) = 1, so the title
        // should read 2 seconds. The update comes from another thread and is posted to the main
        // looper, hence up to 100 polls of 50 ms, each followed by an idle.
        for (int wait = 0; wait < 100 && !title.getText().toString().contains(" 2 seconds"); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Advertisement] Your game will resume in 2 seconds.", title.getText().toString());

        // At 3 seconds preroll-1 ends and preroll-2 plays in the same container; at 5 seconds
        // preroll-2 ends too.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(adContainer, content.getChildAt(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // There is one SHOW_STARTED for each preroll and a single SHOW_ENDED after the last one.
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "SLOT_LOADED", "SHOW_STARTED", "SHOW_STARTED", "SHOW_ENDED"),
                unityMessages());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertFalse(FreeWheelController.isReadyToPlayAds());
    }

    @Test
    public void failedRequestsAreReportedAndALaterRequestGoesThrough() {
        // Before setServerInfo has been called, a request fails without any REQUEST_STARTED.
        FreeWheelController.requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("REQUEST_FAILED"), unityMessages());

        // the ad server fails the request, and a second request while it waits fails at once
        AdManager.setAdServerAnswer();
        FreeWheelController.setServerInfo("http://localhost", 42015, "profile", "section", "asset");
        FreeWheelController.requestAds();
        FreeWheelController.requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        // The first REQUEST_FAILED is left from the call above. Then the first request starts and
        // the second fails at once. The first request's failure arrives when the idle runs the
        // completion for the empty answer.
        assertEquals(Arrays.asList("REQUEST_FAILED", "REQUEST_STARTED", "REQUEST_FAILED", "REQUEST_FAILED"), unityMessages());
        FreeWheelController.showAds();
        // With nothing loaded, showAds leaves the UnityPlayer as the content.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        // Clearing the log makes unityMessages start from empty for the last check.
        ShadowLog.clear();
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        // The instance is not ready, so this call requests; once the idle loads the preroll, the
        // second call shows it, which gives SHOW_STARTED.
        FreeWheel.instance.showAdsElseRequest();
        shadowOf(Looper.getMainLooper()).idle();
        FreeWheel.instance.showAdsElseRequest();
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "SLOT_LOADED", "SHOW_STARTED"), unityMessages());
    }

    @Test
    public void anAnswerWithoutPrerollsEndsTheWait() {
        AdManager.setAdServerAnswer(new Slot("midroll-1", preroll + 1, 30));
        requestWithServerInfo();
        // This call comes after the helper's idle ended the first request; its REQUEST_STARTED
        // shows that the wait is over even though no slot loaded.
        FreeWheelController.requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "REQUEST_STARTED", "REQUEST_ENDED"), unityMessages());
    }

    @Test
    public void aRecreatedActivityShowsTheAdsInViewsOfItsOwn() {
        LPTActivity recreated = Robolectric.setupActivity(LPTActivity.class);
        // Calls init with a second activity; the ad views must be built with that activity as
        // their Context.
        FreeWheelController.init(recreated, "Game", "OnFreeWheelMessage");
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3));
        requestWithServerInfo();
        FreeWheelController.showAds();
        assertEquals(recreated, ((ViewGroup) recreated.findViewById(android.R.id.content)).getChildAt(0).getContext());
    }

    /**
     * The idle runs the request-complete event, which the ad context posts with no delay.
     */
    private void requestWithServerInfo() {
        FreeWheelController.setServerInfo("http://localhost", 42015, "profile", "section", "asset");
        FreeWheelController.requestAds();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg.replaceAll("^Game\\.OnFreeWheelMessage\\((.*)\\)$", "$1"));
        return messages;
    }
}

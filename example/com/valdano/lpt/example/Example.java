// The README's start: does the host's part (Android's and Unity's) for the game's plug-ins, under Robolectric.
package com.valdano.lpt.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdano.lptactivity.LPTActivity;
import com.zenritec.services.FreeWheelController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.Slot;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // Android launches the game's activity, pauses and resumes it
        ActivityController<LPTActivity> launch = Robolectric.buildActivity(LPTActivity.class).create().start().resume();
        // Runs the main-looper tasks that fall due within a minute of Robolectric's clock, so
        // whatever the launch posted has run before the activity is paused and resumed.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        launch.pause().resume();
        LPTActivity activity = launch.get();
        // The lifecycle data lands in this preferences file under ADMS_LifecycleData; the loop
        // waits for it in real time, polling every 50 ms, since Thread.sleep runs no Robolectric
        // main-looper task.
        SharedPreferences adobe = activity.getSharedPreferences("APP_MEASUREMENT_CACHE", 0);
        while (!adobe.contains("ADMS_LifecycleData"))
            Thread.sleep(50);
        System.out.println("Adobe lifecycle data: " + adobe.getString("ADMS_LifecycleData", null));
        // Prints what the launch logged under the comScore tag, such as its foreground and
        // background messages.
        printLog("comScore");

        // The ad server answers two prerolls
        int preroll = new Constants().TIME_POSITION_CLASS_PREROLL();
        // AdManager keeps this answer in a static field, so it also serves the second request
        // further down: two preroll slots of 3 and 2 seconds, 5 seconds of ads in all.
        AdManager.setAdServerAnswer(new Slot("preroll-1", preroll, 3), new Slot("preroll-2", preroll, 2));

        // Unity's C# drives com.zenritec.services' ads
        FreeWheelController.init(activity, "Game", "OnFreeWheelMessage");
        FreeWheelController.setServerInfo("http://localhost", 42015, "fw_tutorial_android", "fw_tutorial_android", "fw_simple_tutorial_asset");
        FreeWheelController.requestAds();
        // Runs the request-complete event, which the ad context posts to the main looper with no
        // delay, so the slots have loaded before showAds.
        shadowOf(Looper.getMainLooper()).idle();
        FreeWheelController.showAds();
        // The content's first child is the ad container, and that container's first child is the
        // title whose text counts down the seconds left, as FreeWheelControllerTest also reads it.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Five one-second steps cover both prerolls (3 + 2 seconds); each step advances the clock,
        // gives the countdown thread real time, then runs what that thread posted to the main
        // looper.
        for (int second = 0; second < 5; second++) {
            System.out.println(title.getText());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(400); // the countdown timer's thread reads the playhead
            shadowOf(Looper.getMainLooper()).idle();
        }
        printLog("FreeWheelSDK");
        printLog("Unity");
        // Clearing the log makes the last print show only the second part's FreeWheelSDK messages.
        ShadowLog.clear();

        // Unity's C# drives com.calmetia.freewheel's ads in the game's activity that hosts it
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.initFreeWheel();
        com.calmetia.freewheel.FreeWheel._requestAds();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ready to play ads: " + com.calmetia.freewheel.FreeWheel._isReadyToPlayAds());
        com.calmetia.freewheel.FreeWheel._showAds();
        // Five seconds of the clock play both prerolls that are still set by the answer above;
        // FreeWheelTest expects the UnityPlayer back as the content afterwards.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        printLog("FreeWheelSDK");
    }

    /**
     * Prints each message that Robolectric's ShadowLog holds for the tag, prefixed with the tag.
     */
    private static void printLog(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            System.out.println(tag + ": " + item.msg);
    }
}

/*
 * Launches LPTActivity, keeps it in the foreground for 3 seconds of Robolectric's clock and pauses
 * it. It then checks what reached the Adobe lifecycle cache and, in order, the messages logged
 * under the comScore tag.
 */
package com.valdano.lptactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.adobe.mobile.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LPTActivityTest {

    @Test
    public void lifecycleReachesAdobeAndComScore() throws Exception {
        ActivityController<LPTActivity> launch = Robolectric.buildActivity(LPTActivity.class).create().start().resume();
        // comScore.onExitForeground measures with SystemClock.elapsedRealtime, which this advance
        // moves, so the pause reports 3000 ms in the foreground.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        launch.pause();

        SharedPreferences adobe = launch.get().getSharedPreferences("APP_MEASUREMENT_CACHE", 0);
        // Waits at most 200 × 50 ms, which is 10 seconds of real time; if the key never comes, the
        // default "{}" makes getString("appname") throw and fail the test.
        for (int wait = 0; wait < 200 && !adobe.contains("ADMS_LifecycleData"); wait++)
            Thread.sleep(50);
        JSONObject lifecycle = new JSONObject(adobe.getString("ADMS_LifecycleData", "{}"));
        assertEquals("YOUR_APP_NAME", lifecycle.getString("appname"));
        assertEquals(Config.getVersion() + ":1:1.0", lifecycle.getString("sdkversion"));

        List<String> comScore = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comScore"))
            comScore.add(item.msg);
        // The four setters' lines come first, then onEnterForeground's, which joins the app name,
        // the package and the C2 value that were set before it.
        assertEquals(Arrays.asList("app context com.valdano.lpt", "app name YOUR_APP_NAME", "C2 YOUR_COMSCORE_C2",
                "publisher secret YOUR_COMSCORE_PUBLISHER_SECRET", "foreground: YOUR_APP_NAME of com.valdano.lpt, C2 YOUR_COMSCORE_C2"),
                comScore.subList(0, 5));
        // Only the start of this line is fixed; the running total that follows it is left
        // unchecked.
        assertTrue(comScore.get(5).startsWith("background after 3000 ms in the foreground"));
    }
}

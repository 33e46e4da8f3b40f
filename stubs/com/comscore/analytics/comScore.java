// Small working replacement for comScore's analytics (the served 6.x lacks this class): it keeps
// what the app tells it and tracks the time the app spends in the foreground, logging each change.
package com.comscore.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Sends nothing anywhere, unlike comScore's library: each call only keeps its value and logs it.
 */
public class comScore {

    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;

    private static long foregroundSince = -1;
    private static long foregroundTime = 0;

    public static void setAppContext(Context context) {
        appContext = context;
        log("app context " + context.getPackageName());
    }

    public static void setAppName(String name) {
        appName = name;
        log("app name " + name);
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
        log("C2 " + c2);
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
        log("publisher secret " + secret);
    }

    public static void onEnterForeground() {
        foregroundSince = SystemClock.elapsedRealtime();
        log("foreground: " + appName + " of " + appContext.getPackageName() + ", C2 " + customerC2);
    }

    public static void onExitForeground() {
        long stretch = foregroundSince < 0 ? 0 : SystemClock.elapsedRealtime() - foregroundSince;
        foregroundTime += stretch;
        foregroundSince = -1;
        log("background after " + stretch + " ms in the foreground, " + foregroundTime + " ms in all");
    }

    private static void log(String message) {
        Log.i("comScore", message);
    }
}

/*
 * Connects Adobe Mobile lifecycle collection and comScore tracking to the Unity activity's
 * lifecycle. onCreate must run first: it stores the app name and a version string for onResume,
 * and passes the application context and credentials to both SDKs. onResume starts collection and
 * marks the app as in the foreground; onPause reverses both.
 */
package com.valdano.unityanalyticsplugin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class UnityAnalyticsHelper {

/**
 * Set by onCreate to the SDK version, version code and version name, joined by colons.
 */
private static String sdkVersion   = "";
private static String _appName     = "";
	
public static void onCreate(String appName, String comscoreC2, String comscorePublisherSecret) {
	
	Config.setContext(UnityPlayer.currentActivity);
	
	String versionName =  "not set";
	int versionCode = 0;
	
    Context ctx = UnityPlayer.currentActivity.getApplicationContext();
	
    PackageManager manager = ctx.getPackageManager();
    String name = ctx.getPackageName();
    
    // If the package is not found, the defaults "not set" and 0 stay and setup continues.
    try {
        versionName = manager.getPackageInfo(name, 0).versionName;
        versionCode = manager.getPackageInfo(name, 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    
    sdkVersion = Config.getVersion() + ":"+ versionCode + ":" + versionName;
    _appName = appName;
	       
    //set the context
    comScore.setAppContext(UnityPlayer.currentActivity.getApplicationContext());
    
    //set the app name
    comScore.setAppName(appName);
    
    //set the C2 value
    comScore.setCustomerC2(comscoreC2);
    
    //set the publisher secret
    comScore.setPublisherSecret(comscorePublisherSecret);
}

public static void onResume() {
	
	//start tracking
    Hashtable<String, Object> LifecycleData = new Hashtable<String, Object>();
    LifecycleData.put("appname", _appName);
    LifecycleData.put("sdkversion", sdkVersion);
    // Sends the values stored by onCreate; before onCreate runs, both still hold their initial
    // values.
    Config.collectLifecycleData(UnityPlayer.currentActivity, LifecycleData);
    comScore.onEnterForeground();
}

public static void onPause() {
	Config.pauseCollectingLifecycleData();
	comScore.onExitForeground();
}

public static void main(String[] args)
{
}

}

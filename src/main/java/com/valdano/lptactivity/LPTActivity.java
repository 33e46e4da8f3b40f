/*
 * Extends AndroidPlugin so that analytics are set up when the activity is created, then paused and
 * resumed along with it.
 */
package com.valdano.lptactivity;

import android.os.Bundle;

import com.onevcat.uniwebview.AndroidPlugin;
import com.valdano.unityanalyticsplugin.UnityAnalyticsHelper;

public class LPTActivity extends AndroidPlugin {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Initialize analytics API
		UnityAnalyticsHelper.onCreate("YOUR_APP_NAME", "YOUR_COMSCORE_C2", "YOUR_COMSCORE_PUBLISHER_SECRET");
	}	
	
	@Override
	protected void onPause() 
	{
		// Analytics collection stops after the superclass handles the pause.
		super.onPause();
		UnityAnalyticsHelper.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		// Tracking restarts only after the superclass has resumed.
		super.onResume();
		UnityAnalyticsHelper.onResume();
	}
}

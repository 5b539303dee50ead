// Stand-in for the AppBrain SDK: its interstitials are only logged.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {

	private static final AppBrain ADS = new AppBrain();

	public static AppBrain getAds() {
		return ADS;
	}

	public void maybeShowInterstitial(Context context) {
		Log.i("Ads", "AppBrain maybeShowInterstitial");
	}

	public void showInterstitial(Context context) {
		Log.i("Ads", "AppBrain showInterstitial");
	}
}

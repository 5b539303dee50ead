// Stand-in for AdFalcon's interstitial: loading hands the ad to the listener at once, showing only logs.
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.util.Log;

public class ADFInterstitial implements ADFAd {

	private final String siteId;
	private final ADFListener listener;

	public ADFInterstitial(Context context, String siteId, ADFListener listener) {
		this.siteId = siteId;
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		listener.onLoadAd(this);
	}

	public void showInterstitialAd() {
		Log.i("Ads", "AdFalcon interstitial " + siteId);
	}
}

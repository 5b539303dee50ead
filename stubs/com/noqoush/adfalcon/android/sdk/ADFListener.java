// Stand-in for AdFalcon's listener: the callbacks the app implements.
package com.noqoush.adfalcon.android.sdk;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public interface ADFListener {
	void onLoadAd(ADFAd ad);

	void onError(ADFAd ad, ADFErrorCode code, String message);

	void onPresentAdScreen(ADFAd ad);

	void onDismissAdScreen(ADFAd ad);

	void onLeaveApplication();
}

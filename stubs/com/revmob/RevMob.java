// Stand-in for the RevMob SDK: its popup is only logged.
package com.revmob;

import android.app.Activity;
import android.util.Log;

public final class RevMob {

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public void showPopup(Activity activity) {
		Log.i("Ads", "RevMob popup");
	}
}

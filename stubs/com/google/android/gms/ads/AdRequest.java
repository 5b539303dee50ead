// Stand-in for AdMob's AdRequest: the app only builds an empty request and hands it to loadAd.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

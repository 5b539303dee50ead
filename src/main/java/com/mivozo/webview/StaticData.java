/*
 * Holds only constants; rate_url stops at id= and serves as a prefix, which the tests expect the
 * rate button to complete with afr.swreesm7bebk.
 */
package com.mivozo.webview;

/**
 * The app's settings: the site it shows, the addresses its buttons open and the AdFalcon site id.
 */
public class StaticData {
	public static final String WebUrl = "http://www.mirror-a.example/";
	public static final String rate_url = "market://details?id=";
	public static final String moreApps = "market://search?q=pub:Mivozo";
	public static final String ADFALCON_INTERSTITIAL = "adfalcon-site-id";
}

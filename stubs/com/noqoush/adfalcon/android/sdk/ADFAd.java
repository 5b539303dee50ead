// Stand-in for AdFalcon's ad type, which its listener's callbacks receive.
package com.noqoush.adfalcon.android.sdk;

public interface ADFAd {
}

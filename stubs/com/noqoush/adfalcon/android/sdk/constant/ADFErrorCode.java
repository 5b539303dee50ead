// Stand-in for AdFalcon's error codes; the stand-in never reports an error.
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFErrorCode {
}

/*
 * Boots the app under Robolectric through its launcher intent and prints what its screen holds,
 * for a look without a device. launch asks the package manager for the launcher activity, loads
 * that class by name and takes it through create, start and resume with setup, and
 * WebViewActivityTest starts the app through it too. The test then prints the WebView's last
 * loaded URL, three buttons' content descriptions with hidden ones marked, any dialog still
 * showing, and the messages logged under the Ads tag.
 */
package com.mivozo.webview;

import static org.robolectric.Shadows.shadowOf;

import afr.swreesm7bebk.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, through the launcher entry of its manifest, and prints what its
 * screen holds. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the launcher activity of the app, as Android does when its icon is tapped. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Gives null when the manifest has no launcher entry, which then fails on the next line.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Activity: " + activity.getClass().getName());
		WebView webView = activity.findViewById(R.id.webview);
		System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
		for (int id : new int[] { R.id.rateImageButton, R.id.homeImageButton, R.id.refreshImageButton }) {
			View button = activity.findViewById(id);
			System.out.println("Button: " + button.getContentDescription()
					+ (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			System.out.println("Ad: " + item.msg);
		}
	}
}

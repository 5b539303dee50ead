/*
 * Checks WebViewActivity under Robolectric: what it loads, how its WebViewClient treats links,
 * load errors and finished pages, how it downloads images, when it asks for ads, and what its
 * buttons and back key do. Tests take the client from the WebView's shadow and call its callbacks
 * directly. Ads are seen only as messages logged under the Ads tag, and intents, dialogs and
 * toasts are read from Robolectric's shadows.
 */
package com.mivozo.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afr.swreesm7bebk.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private WebViewActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void resetCounters() {
		// pageLoadCount and homeClickCount are static and would carry over from other tests.
		ReflectionHelpers.setStaticField(WebViewActivity.class, "pageLoadCount", 0);
		ReflectionHelpers.setStaticField(WebViewActivity.class, "homeClickCount", 0);
	}

	/**
	 * Clears the log after start-up so ads() sees only what the test triggers; the start test
	 * calls Start.launch itself to keep the start-up ads.
	 */
	private void launch() throws Exception {
		activity = (WebViewActivity) Start.launch();
		webView = activity.findViewById(R.id.webview);
		client = shadowOf(webView).getWebViewClient();
		ShadowLog.clear();
	}

	/** The ads asked for since the last call. */
	private static List<String> ads() {
		List<String> ads = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			ads.add(item.msg);
		}
		ShadowLog.clear();
		return ads;
	}

	/**
	 * getNextStartedActivity removes the intent it returns and gives null once none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Stays the last dialog built even once dismissed, so tests check isShowing to see that no new
	 * prompt appeared.
	 */
	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog; the dialog handles the press on the main looper. */
	private static void press(int button) {
		latestDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Launches by itself, so callers must not launch first.
	 */
	private void assertButtonOpens(int button, String url) throws Exception {
		launch();
		activity.findViewById(button).performClick();
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	private void back() {
		// Sends both halves of a press, so handling on either key down or key up is reached.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startLoadsTheSiteWithButtonsAndAds() throws Exception {
		activity = (WebViewActivity) Start.launch();
		webView = activity.findViewById(R.id.webview);
		assertEquals(StaticData.WebUrl, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals("HelloWebViewClient", shadowOf(webView).getWebViewClient().getClass().getSimpleName());
		for (int id : new int[] { R.id.rateImageButton, R.id.homeImageButton, R.id.refreshImageButton,
				R.id.progressBar }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		List<String> ads = ads();
		assertTrue(ads.contains("RevMob popup"));
		assertTrue(ads.contains("AdFalcon interstitial " + StaticData.ADFALCON_INTERSTITIAL));
		assertTrue(ads.contains("AdMob banner"));
	}

	@Test
	public void noConnectionLoadsNothingAndSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before launching, since the start-up itself is expected to load nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertNull(shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No Internet connection", shadowOf(dialog).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void linksAreJudgedByTheirDecodedForm() throws Exception {
		launch();
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=x", market.getDataString());

		// %2E decodes to a dot, so only the decoded link ends in .jpg; the prompt shows that links
		// are judged decoded, while downloadmeorginal keeps the raw text.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://host/cat%2Ejpg"));
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Download Image", shadowOf(dialog).getTitle());
		assertEquals("Do you want to download?", shadowOf(dialog).getMessage());
		assertEquals("http://host/cat%2Ejpg", activity.downloadmeorginal);
		dialog.dismiss();

		// False leaves the page to the WebView; the latest dialog is still the dismissed prompt,
		// so it must not be showing.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://host/page.html"));
		assertFalse(latestDialog().isShowing());
		assertNull(nextStarted());

		// No prompt while a download runs.
		ReflectionHelpers.setField(activity, "isDownloadRunning", true);
		// True keeps the WebView from loading it, yet no prompt appears.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://host/dog.png"));
		assertFalse(latestDialog().isShowing());
	}

	/**
	 * toasts is a running total, since ShadowToast counts every toast in the test: each confirmed
	 * download adds two, so the calls below expect 2, 4 and then 6.
	 */
	private void download(String url, int toasts) throws Exception {
		client.shouldOverrideUrlLoading(webView, url);
		press(DialogInterface.BUTTON_POSITIVE);
		// DownloadImage runs on a background thread and reports back on the main looper.
		for (int wait = 0; wait < 500 && ShadowToast.shownToastCount() < toasts; wait++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Fails on a timeout, after 500 rounds of 10 ms, and on extra toasts.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void yesDownloadsTheImageOnceAndNoFetchesNothing() throws Exception {
		List<String> requests = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The raw path shows whether %20 reached the server undecoded and how many fetches
			// came.
			requests.add(exchange.getRequestURI().getRawPath());
			byte[] body = "image bytes".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// HttpServer routes each request to the longest matching context, so /cut/ paths come
		// here; length 0 starts a chunked body, and throwing after a partial write ends it
		// unfinished.
		server.createContext("/cut/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("part".getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			throw new RuntimeException("connection dropped");
		});
		server.start();
		try {
			launch();
			File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
			downloads.mkdirs();
			// The server is asked for a%20cat.jpg while the file is saved as a cat.jpg.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/a%20cat.jpg";

			client.shouldOverrideUrlLoading(webView, url);
			press(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(latestDialog().isShowing());
			assertTrue(requests.isEmpty());

			// Both confirmed downloads end in Downloaded, yet the single entry in requests shows
			// only one fetch.
			for (int i = 0; i < 2; i++) {
				download(url, 2 * (i + 1));
				assertTrue(ShadowToast.showedToast("downloading"));
				assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
			}
			assertEquals(List.of("/pics/a%20cat.jpg"), requests);
			assertEquals("image bytes", new String(Files.readAllBytes(new File(downloads, "a cat.jpg").toPath()), "UTF-8"));

			// A connection dropped while copying leaves no partial file and is not reported as done.
			download("http://127.0.0.1:" + server.getAddress().getPort() + "/cut/dog.jpg", 6);
			assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
			assertFalse(new File(downloads, "dog.jpg").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void loadErrorShowsTheBundledErrorPage() throws Exception {
		launch();
		// The form with an error code, a description and the failing URL.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", StaticData.WebUrl);
		assertEquals("file:///android_asset/myerrorpage.html", shadowOf(webView).getLastLoadedUrl());
		try (Scanner page = new Scanner(activity.getAssets().open("myerrorpage.html"), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file.
			assertTrue(page.useDelimiter("\\A").next().contains("could not be loaded"));
		}
	}

	@Test
	public void mirrorPagesHandleTheTextAfterTheirLastHash() throws Exception {
		launch();
		client.onPageFinished(webView, "http://www.mirror-a.example/page#pics/cat.png");
		assertEquals("http://www.mirror-a.example/pics/cat.png", activity.downloadmeorginal);
		assertTrue(latestDialog().isShowing());

		// With two hashes the last one's text counts; a market link there opens as an intent, on
		// another mirror host too.
		client.onPageFinished(webView, "http://mirror-n.example/page#x#market://details?id=y");
		assertEquals("market://details?id=y", nextStarted().getDataString());
	}

	@Test
	public void finishedLoadsHideProgressAndShowAdsInTurn() throws Exception {
		launch();
		String admob = "AdMob interstitial " + activity.getString(R.string.INTERSTITIAL_ID);
		String appBrain = "AppBrain maybeShowInterstitial";
		String adFalcon = "AdFalcon interstitial " + StaticData.ADFALCON_INTERSTITIAL;
		// Over ten loads the 1st asks for RevMob, every even load for AdMob and AppBrain, each 4th
		// for a second AppBrain and the 5th for AdFalcon; loads 3, 7 and 9 ask for none.
		List<List<String>> expected = List.of(List.of("RevMob popup"), List.of(admob, appBrain), List.of(),
				List.of(admob, appBrain, appBrain), List.of(adFalcon), List.of(admob, appBrain), List.of(),
				List.of(admob, appBrain, appBrain), List.of(), List.of(admob, appBrain));
		for (List<String> load : expected) {
			client.onPageFinished(webView, "http://site.example/");
			assertEquals(load, ads());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void backKeyWalksHistoryThenLeaves() throws Exception {
		launch();
		// Three entries allow two backs; the third back finds no history and leaves.
		shadowOf(webView).pushEntryToHistory("http://site.example/1");
		shadowOf(webView).pushEntryToHistory("http://site.example/2");
		shadowOf(webView).pushEntryToHistory("http://site.example/3");
		back();
		back();
		assertEquals(2, shadowOf(webView).getGoBackInvocations());
		assertEquals(List.of("RevMob popup"), ads());
		assertFalse(activity.isFinishing());

		back();
		assertEquals(2, shadowOf(webView).getGoBackInvocations());
		// ads() cleared the log, so this list holds only what was logged after the first two
		// backs.
		assertEquals(List.of("RevMob popup", "AppBrain maybeShowInterstitial"), ads());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheAppsStorePage() throws Exception {
		assertButtonOpens(R.id.rateImageButton, StaticData.rate_url + "afr.swreesm7bebk");
	}

	@Test
	public void homeGoesBackWithAnInterstitialEveryFourthPress() throws Exception {
		launch();
		View home = activity.findViewById(R.id.homeImageButton);
		home.performClick();
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		for (int i = 0; i < 9; i++) {
			shadowOf(webView).pushEntryToHistory("http://site.example/" + i);
		}
		for (int press = 1; press <= 8; press++) {
			home.performClick();
			assertEquals(press, shadowOf(webView).getGoBackInvocations());
			// Interstitials come on the 4th and 8th click that goes back, the 5th and 9th counting
			// the click with no history; nine entries leave room for eight backs.
			assertEquals(press % 4 == 0 ? List.of("AppBrain showInterstitial") : List.of(), ads());
		}
	}

	@Test
	public void moreAppsOpensThePublishersApps() throws Exception {
		// The button with id refreshImageButton is the one that opens the publisher's apps.
		assertButtonOpens(R.id.refreshImageButton, StaticData.moreApps);
	}
}

/*
 * Hosts a full-screen WebView that loads a fixed start page, shows banner and interstitial ads
 * from several ad libraries, and offers to save tapped image links to the device's Download
 * folder. onCreate wires the buttons, starts RevMob, AdFalcon and AdMob loading, and configures
 * the WebView only when a network is connected. HelloWebViewClient routes each navigation: store
 * links go to another app, image links raise a confirm dialog that starts DownloadImage, and other
 * links load in place. Each finished page advances a static counter that decides which
 * interstitial to try. The fields downloadme, downloadmeorginal and isDownloadRunning are shared
 * by the client, the dialog and the background task.
 */
package com.mivozo.webview;

import afr.swreesm7bebk.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.noqoush.adfalcon.android.sdk.ADFAd;
import com.noqoush.adfalcon.android.sdk.ADFInterstitial;
import com.noqoush.adfalcon.android.sdk.ADFListener;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;
import com.revmob.RevMob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class WebViewActivity extends Activity implements View.OnClickListener,
		ADFListener {

	private ImageButton rateImageButton;
	private ImageButton homeImageButton;
	private ImageButton moreAppsImageButton;
	/**
	 * Decoded form of the last URL seen by shouldOverrideUrlLoading; the image-extension test runs
	 * on this value.
	 */
	public String downloadme;
	/**
	 * Set by DownloadImage while it saves and cleared in its onPostExecute; while true,
	 * shouldOverrideUrlLoading builds the download dialog but does not show it.
	 */
	private boolean isDownloadRunning = false;
	/**
	 * Undecoded form of the last URL; this value, not the decoded one, is passed to DownloadImage,
	 * so the request keeps the URL's original escaping.
	 */
	public String downloadmeorginal;
	private InterstitialAd interstitial;
	private RevMob revmob;
	/**
	 * Created in onCreate with this activity as its listener, so the result of its load arrives in
	 * onLoadAd or onError.
	 */
	private ADFInterstitial adfInterstitial;
	private ADFInterstitial loadedAdfInterstitial;
	private boolean isAdmobShowed = false;
	private boolean isAdFalconShowed = false;
	private ProgressBar progressBar;
	private WebView webView;
	private boolean isAppBrainShowed = false;
	private boolean isRevmobShowed = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);		
		revmob = RevMob.start(this);
		revmob.showPopup(this);
		webView = findViewById(R.id.webview);
		adfInterstitial = new ADFInterstitial(this,
				StaticData.ADFALCON_INTERSTITIAL, this);
		adfInterstitial.loadInterstitialAd();
		progressBar = findViewById(R.id.progressBar);
		rateImageButton = findViewById(R.id.rateImageButton);
		homeImageButton = findViewById(R.id.homeImageButton);
		moreAppsImageButton = findViewById(R.id.refreshImageButton);

		rateImageButton.setOnClickListener(this);
		homeImageButton.setOnClickListener(this);
		moreAppsImageButton.setOnClickListener(this);

		AdView adView = findViewById(R.id.ad);
		// Add ads
		AdRequest bannerAdRequest = new AdRequest.Builder().build();		
		// loading ads from server
		adView.loadAd(bannerAdRequest);		
		// When offline, the WebView gets no settings, no client and no page; only a dialog is
		// shown. The banner and AdMob interstitial loads still run in both branches.
		if (isNetworkConnected()) {
			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webView.getSettings().setBuiltInZoomControls(false);
			// load page
				webView.loadUrl(StaticData.WebUrl);				
				// Without this client, link routing, the error page and the per-page ad counting
				// in HelloWebViewClient would not happen.
				webView.setWebViewClient(new HelloWebViewClient());
		} else {
			new AlertDialog.Builder(this).setMessage("No Internet connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.INTERSTITIAL_ID));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	/**
	 * A null active network counts as offline, as does one that exists but does not report itself
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Nothing is shown until the AdMob ad has finished loading; once it has, the AppBrain
	 * interstitial call follows in the same step.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			/// appbrain
			AppBrain.getAds().maybeShowInterstitial(this);
		}
	}

	private void displayAppBrainInterstitial() {
		AppBrain.getAds().maybeShowInterstitial(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history, with the RevMob popup shown only on the
		// first such step per activity instance. With no history, the key gets the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if(!isRevmobShowed){
			revmob.showPopup(this);
			isRevmobShowed = true;
			}
			webView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the RevMob popup and the AppBrain interstitial, then closes the activity.
	 */
	@Override
	public void onBackPressed() {	
		    revmob.showPopup(this);
			/// appbrain
			AppBrain.getAds().maybeShowInterstitial(this);
	
			finish();
	

	}

	private class HelloWebViewClient extends WebViewClient {		

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// Replaces the failing page with a bundled asset page, whatever the error code.
			webView.loadUrl("file:///android_asset/myerrorpage.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app has handled the URL; only links that are
			// neither store links nor images return false and load in place.
			boolean override = true;
			try {
				downloadmeorginal = url;
				// Decoding lets escaped endings match: a URL ending "photo.jpg%20" decodes to
				// "photo.jpg ", and the trim below turns it into a .jpg match.
				url = URLDecoder.decode(url, "UTF-8");
				downloadme = url;
			} catch (UnsupportedEncodingException e) {
				downloadme = url;
				downloadmeorginal = url;
			}
			if (url != null && url.startsWith("market://")) {					
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (downloadme.trim().endsWith(".jpg")
					|| downloadme.trim().endsWith(".png")
					|| downloadme.trim().endsWith(".gif")
					|| downloadme.trim().endsWith(".jpeg")) {
				// The extension check is case-sensitive, so a link ending ".JPG" falls through to
				// the else branch and loads in the WebView.
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							WebViewActivity.this);
					alertDialogBuilder.setTitle("Download Image");
					alertDialogBuilder
							.setMessage("Do you want to download?")
							.setCancelable(true)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// The field is read when Yes is tapped, so the
											// download uses whatever URL the latest navigation
											// stored at that moment.
											new DownloadImage()
													.execute(downloadmeorginal);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertDialog = alertDialogBuilder
							.create();
					// The dialog was just created, so isShowing is false here; the gate that
					// matters is isDownloadRunning, which suppresses the prompt while a save is in
					// progress.
					if (!alertDialog.isShowing()
							&& !WebViewActivity.this.isDownloadRunning)
						alertDialog.show();
				} catch (Exception e) {							
					Toast.makeText(getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				override = false;
			}
			return override;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		    String NewURL = null;
			if(url.contains("mirror-a.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				// For this host alone the fragment is treated as a path under the site root; the
				// other hosts pass the fragment on as a complete URL. The return value is ignored,
				// so a fragment that is neither store link nor image is not loaded.
				shouldOverrideUrlLoading(webView, "http://www.mirror-a.example/" + NewURL.replace("#", "").trim());
			}
			// These checks are separate ifs, so a URL containing several of these host names runs
			// each matching block in turn.
			if(url.contains("mirror-b.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
			   shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			
			if(url.contains("mirror-c.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-d.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-e.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-f.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-g.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-h.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-i.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			
			if(url.contains("mirror-j.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-k.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			
			if(url.contains("mirror-l.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-m.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			if(url.contains("mirror-n.example")){
				NewURL = url.substring(url.lastIndexOf('#') + 1, url.length());
				shouldOverrideUrlLoading(webView, "" + NewURL.replace("#", "").trim());
			}
			// pageLoadCount is static, so it counts finished page loads across every instance of this
			// activity in the process. With this count, loads 2, 4 and 6 try AdMob, loads 4 and 8
			// try AppBrain, and load 5 tries AdFalcon.
			pageLoadCount++;

			// AdMob Ads
			if (pageLoadCount % 2 == 0 && ! isAdmobShowed ) {			
				displayInterstitial();
			}
			if( pageLoadCount % 4 == 0 && !isAppBrainShowed){
				displayAppBrainInterstitial();				
			}
			// loadedAdfInterstitial stays null until onLoadAd has delivered an ad. isAdFalconShowed
			// limits this show to once per activity instance.
			if (pageLoadCount % 5 == 0 && !isAdFalconShowed && loadedAdfInterstitial != null ) {
				loadedAdfInterstitial.showInterstitialAd(); // adfalcone
				 isAdFalconShowed = true;
			}

			super.onPageFinished(view, url);
			// Because pageLoadCount is never reset, this popup fires only on the first page load of the
			// process.
			if (pageLoadCount ==  1) {
				revmob.showPopup(WebViewActivity.this);
			}
			
			// Hides the progress bar after every finished load; nothing in this class makes it
			// visible again.
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rateImageButton:
			// The store link is built by appending this app's package name to rate_url.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StaticData.rate_url + getPackageName())));
			break;
		case R.id.homeImageButton:
			if (webView.canGoBack()) {
				// homeClickCount starts at 0, so taps one to three raise it to 3, and the fourth
				// tap that has history shows the AppBrain interstitial and resets it. Being
				// static, the count carries over between activity instances.
				if(homeClickCount >= 3){
					AppBrain.getAds().showInterstitial(this);
					homeClickCount = 0;
				}
				else{
					homeClickCount ++;
				}
				webView.goBack();
			}
			break;
		// The button held in moreAppsImageButton has this id and opens the more-apps link rather
		// than reloading the page.
		case R.id.refreshImageButton:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StaticData.moreApps)));
			break;
		}
	}

	//AdFalcon ad
	@Override
	public void onDismissAdScreen(ADFAd ad) {}	
	@Override
	public void onError(ADFAd ad, ADFErrorCode code, String message) {}	
	@Override
	public void onLeaveApplication() {}	
	@Override
	public void onLoadAd(ADFAd ad) {
		if (ad instanceof ADFInterstitial) {
			loadedAdfInterstitial = (ADFInterstitial) ad;
			loadedAdfInterstitial.showInterstitialAd();
		}
	}
	@Override
	public void onPresentAdScreen(ADFAd ad) {}

	/**
	 * Both counters are static, so they persist across activity instances until the process ends.
	 */
	private static int pageLoadCount = 0;
	private static int homeClickCount = 0;

	/*-----------------------Download Image-------------------*/
	class DownloadImage extends AsyncTask<String, Void, Void> {
		// Set when the image could not be fetched or saved.
		private boolean failed = false;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the toast appears
			// before any network work starts.
			Toast.makeText(getApplicationContext(), "downloading",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(String... params) {
			isDownloadRunning = true;

			String imageurl = params[0];
			String fileName = imageurl.substring(
					imageurl.lastIndexOf('/') + 1, imageurl.length());
			File file;
			File SDCardRoot = Environment.getExternalStorageDirectory();
			try {
				// keep only the last path segment of the decoded name
				file = new File(SDCardRoot + "/Download",
						new File(URLDecoder.decode(fileName, "UTF-8")).getName());
			} catch (UnsupportedEncodingException e) {
				// If decoding fails, the whole URL is used as the child name under Download.
				file = new File(SDCardRoot + "/Download", imageurl);
				e.printStackTrace();
			}
			// An existing file with the same name skips the network entirely, and the task still
			// reports "Downloaded" because failed stays false.
			if (!file.exists()) {
				try {
					URL url = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect and read each wait at most 30000 ms; a connect timeout reaches the
					// outer IOException handler and a read timeout the inner one.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					// For HTTP 404 or 410 responses this throws FileNotFoundException, which the
					// outer handler turns into a failure before any file is created.
					InputStream is = conn.getInputStream();
					try {
						file.createNewFile();
						OutputStream output = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[2048];
							int size = 0;
							// read returns -1 only at end of stream, so the loop copies in chunks
							// of at most 2048 bytes until the body is exhausted.
							while ((size = is.read(buffer, 0, buffer.length)) >= 0) {
								output.write(buffer, 0, size);
							}
						} finally {
							output.close();
						}
					} catch (Exception e) {
						// A copy cut short leaves no partial file that later attempts would skip.
						file.delete();
						failed = true;
						e.printStackTrace();
					} finally {
						is.close();
					}
				} catch (MalformedURLException e) {
					failed = true;
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					failed = true;
					e.printStackTrace();
				} catch (IOException e) {
					failed = true;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread after doInBackground returns, so the flag is
			// cleared and the result toast chosen only once the copy has finished.
			isDownloadRunning = false;
			Toast.makeText(getApplicationContext(), failed ? "Download failed" : "Downloaded",
					Toast.LENGTH_LONG).show();
		}

	}

}

/*
 * Drives MainActivity under Robolectric after launching it the way the splash does, then plays the
 * web page's part by calling the WebView's client, chrome client and JavaScript bridge directly.
 * The tests cover the first load and its settings, the connection-error dialog and retry,
 * main-frame load errors, theme changes and their persistence, link routing, the file chooser,
 * handing the push token to the page, and back navigation. Shared helpers read the system bar
 * colours, the backdrop view that sits beside the WebView, and the latest alert dialog, so each
 * test only states what it expects.
 */
package jito.tanvir.com;

import static jito.tanvir.com.WelcomeActivityTest.startFromSplash;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MainActivity started as the splash starts it; the test plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The URL MainActivity is expected to load at start and again after a successful retry; the
	 * error test also uses it as the main-frame request.
	 */
	private static final String SITE = "https://site.example/index.php";
	/**
	 * Status and navigation bar colour expected in the dark theme, which is what a first start
	 * with nothing saved shows.
	 */
	private static final int DARK = Color.parseColor("#070a11");
	/**
	 * Bar colour expected once the page picks the light theme; assertBars pairs it with the
	 * light-status-bar flag set.
	 */
	private static final int LIGHT = Color.parseColor("#f1f5f9");

	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webview1);
	}

	/**
	 * A minimal request for the clients to inspect: only the URL and the main-frame flag vary, the
	 * method is GET and the headers are null.
	 */
	private static WebResourceRequest request(final String url, final boolean mainFrame) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	/**
	 * Sets what ConnectivityManager reports as the active network: a connected Wi-Fi network, or
	 * null, which the offline test uses to mean no network at all.
	 */
	private static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Both system bars must carry the theme colour, and the light-status-bar flag must be set
	 * exactly when lightIcons is true.
	 */
	private static void assertBars(Activity activity, int colour, boolean lightIcons) {
		assertEquals(colour, activity.getWindow().getStatusBarColor());
		assertEquals(colour, activity.getWindow().getNavigationBarColor());
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(lightIcons, (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
	}

	/**
	 * The backdrop is the root layout's second child; null means it was never added, as on a
	 * normal online start.
	 */
	private static View backdrop(Activity activity) {
		ViewGroup root = activity.findViewById(R.id.linear1);
		return root.getChildCount() > 1 ? root.getChildAt(1) : null;
	}

	/**
	 * Runs pending main-looper work after the click so that the retry's effects have happened
	 * before the caller checks them; the click must also dismiss the dialog.
	 */
	private static void clickRetry() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The dialog is identified by its title and positive button text, because the shadow only
	 * hands back the latest dialog of any kind.
	 */
	private static void assertConnectionDialogShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());
		assertEquals("RETRY", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void siteLoadsWithJavaScriptStorageAndCookiesInTheDarkTheme() {
		// setup() runs the whole lifecycle, so the first load has already been requested when the
		// WebView is read.
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		assertTrue(CookieManager.getInstance().acceptCookie());
		assertBars(main, DARK, false);
		assertNull(backdrop(main));
	}

	@Test
	public void noNetworkAtStartShowsTheErrorUntilRetryFindsOne() {
		// Set before launching, because the network is checked during startup.
		setNetwork(false);
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		assertConnectionDialogShowing();
		// While offline the WebView is hidden and the backdrop covers the screen.
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, backdrop(main).getVisibility());

		// A retry while still offline dismisses the dialog but does not show the next one at once:
		// the count stays at 1 until 250 ms of looper time pass, and then a second dialog appears.
		clickRetry();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertConnectionDialogShowing();

		// Once a network exists, retry loads the site again and makes the WebView visible.
		setNetwork(true);
		clickRetry();
		assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A commit for about:blank must not lift the backdrop; only the site page finishing
		// removes it.
		client.onPageCommitVisible(web, "about:blank");
		assertEquals(View.VISIBLE, backdrop(main).getVisibility());
		client.onPageFinished(web, SITE);
		assertEquals(View.GONE, backdrop(main).getVisibility());
	}

	@Test
	public void mainFrameLoadErrorShowsOneErrorDialog() {
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		};
		// An error for a resource outside the main frame is ignored, so no dialog appears.
		client.onReceivedError(web, request("https://site.example/logo.png", false), error);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// A main-frame failure shows exactly one error dialog and brings the backdrop back, and
		// the next visible commit of the site hides it again.
		client.onReceivedError(web, request(SITE, true), error);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertConnectionDialogShowing();
		assertEquals(View.VISIBLE, backdrop(main).getVisibility());
		client.onPageCommitVisible(web, SITE);
		assertEquals(View.GONE, backdrop(main).getVisibility());
	}

	@Test
	public void pageSetsTheThemeWhichIsSavedForTheNextStart() throws Exception {
		MainActivity main = startFromSplash();
		// The page reaches the activity through the JavaScript interface named AndroidTheme; the
		// test holds it only as an Object, so it calls setThemeMode by reflection, as page script
		// would.
		Object bridge = shadowOf(webView(main)).getJavascriptInterface("AndroidTheme");
		java.lang.reflect.Method setThemeMode = bridge.getClass().getMethod("setThemeMode", String.class);
		setThemeMode.setAccessible(true);

		// Switching back and forth checks that every call repaints the bars, not just the first
		// one.
		setThemeMode.invoke(bridge, "light");
		assertBars(main, LIGHT, true);
		setThemeMode.invoke(bridge, "dark");
		assertBars(main, DARK, false);
		// The last choice is saved under site_theme in app_theme_prefs.
		setThemeMode.invoke(bridge, "light");
		assertEquals("light", main.getSharedPreferences("app_theme_prefs", Context.MODE_PRIVATE)
			.getString("site_theme", null));

		// A fresh start reads the saved choice, so it opens in light instead of the default dark.
		assertBars(startFromSplash(), LIGHT, true);
	}

	@Test
	public void siteLinksStayAndOthersOpenOutside() {
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowActivity shadow = shadowOf(main);

		// A subdomain of the site stays in the WebView, and so does an empty URL passed through
		// the string overload; neither one starts an activity.
		assertFalse(client.shouldOverrideUrlLoading(web, request("https://shop.site.example/cart", true)));
		assertFalse(client.shouldOverrideUrlLoading(web, ""));
		assertNull(shadow.getNextStartedActivity());

		// An intent: link is parsed and launched outside the app, keeping its package and
		// rebuilding its data URI from the scheme.
		assertTrue(client.shouldOverrideUrlLoading(web, request(
			"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", true)));
		Intent scan = shadow.getNextStartedActivity();
		assertEquals("com.example.scanner", scan.getPackage());
		assertEquals(Uri.parse("zxing://scan/"), scan.getData());
		// A link may not name a component, directly or through a selector, such as the app's own screens.
		assertTrue(client.shouldOverrideUrlLoading(web, request(
			"intent://scan/#Intent;scheme=zxing;component=jito.tanvir.com/.MainActivity;SEL;component=jito.tanvir.com/.MainActivity;end", true)));
		// The intent is still started, but both its component and its selector come out null.
		scan = shadow.getNextStartedActivity();
		assertNull(scan.getComponent());
		assertNull(scan.getSelector());

		// Any other host opens through an ACTION_VIEW intent for the same URL instead of loading
		// in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, request("https://notsite.example/", true)));
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://notsite.example/"), view.getData());
	}

	@Test
	public void fileInputPicksAPhotoAndCancelsGiveNull() {
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		// The arrays let the lambdas store results, and firstAnswered tells an answer of null
		// apart from no answer at all.
		final Uri[][] first = new Uri[1][];
		final Uri[][] second = new Uri[1][];
		final boolean[] firstAnswered = new boolean[1];
		ValueCallback<Uri[]> cancelled = value -> { first[0] = value; firstAnswered[0] = true; };
		ValueCallback<Uri[]> picked = value -> second[0] = value;

		// Returning true means the activity takes the callback; the chooser wraps a GET_CONTENT
		// for images and is started for a result with request code 101.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, cancelled, null));
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(101, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("image/*", content.getType());

		// Opening a second chooser while one is pending first answers the earlier callback with
		// null, then keeps the new one.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked, null);
		assertTrue(firstAnswered[0]);
		assertNull(first[0]);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The data URI of the result intent reaches the newest callback as a one-element array.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertArrayEquals(new Uri[]{photo}, second[0]);

		shadowOf(web).getWebChromeClient().onShowFileChooser(web, cancelled, null);
		firstAnswered[0] = false;
		// receiveResult finds the pending request by the chooser intent; a cancelled result with
		// no data answers the callback with null.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(firstAnswered[0]);
		assertNull(first[0]);
	}

	@Test
	public void finishedSitePageReceivesThePushToken() throws Exception {
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		// Finishing the site page sets off the token hand-off; the loop polls up to 200 × 25 ms =
		// 5 s, running posted main-looper work each round, until some script has been evaluated.
		shadowOf(web).getWebViewClient().onPageFinished(web, SITE);
		for (int i = 0; i < 200 && shadowOf(web).getLastEvaluatedJavascript() == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// FirebaseInstanceId keeps one token per install in the app's storage, so asking again
		// gives the same value the page should have received.
		String token = FirebaseInstanceId.getInstance().getToken();
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.receiveFcmToken('" + token + "')"));
	}

	@Test
	public void backGoesBackInTheWebViewThenLeaves() {
		MainActivity main = startFromSplash();
		WebView web = webView(main);
		// With two history entries, the first back goes back inside the WebView and leaves the
		// activity open; the second finds nothing to go back to and finishes it.
		shadowOf(web).pushEntryToHistory(SITE);
		shadowOf(web).pushEntryToHistory("https://site.example/profile.php");
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}

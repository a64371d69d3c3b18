/*
 * Hosts a full-screen web view that loads the site's index page, with a dark backdrop and a retry
 * dialog shown instead when there is no connection or a load error is reported. onCreate inflates
 * the binding, and initializeLogic then builds local runnables for the backdrop, the connectivity
 * check and the dialog, which the web view callbacks share through captured final locals and
 * one-element arrays. The page reports its theme through a JavaScript bridge; the choice is stored
 * in preferences, recolors the system bars, and is read again at the next start. After each site
 * page finishes, a background thread waits for a messaging token and passes it to the page's
 * script. Photo picks requested by the page go out as a chooser intent and come back through
 * onActivityResult, with the pending callback kept as the web view's tag.
 */
package jito.tanvir.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.Callable;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Set in onCreate before initialize runs; every other method here reaches the web view through
	 * it.
	 */
	private MainBinding binding;

	private OnCompleteListener fcm_onCompleteListener;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		binding = MainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		// initialize runs before initializeLogic, so the placeholder web view client it installs
		// is replaced by the full one set later.
		initialize(_savedInstanceState);
		// Firebase is initialized before initializeLogic, whose page-finished handler asks
		// FirebaseInstanceId for a token.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		// Placeholder client with empty hooks; initializeLogic replaces it whenever a web view is
		// found.
		binding.webview1.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
				}
			});
		fcm_onCompleteListener = new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				boolean _success = task.isSuccessful();
				String _token = task.getResult().getToken();
				String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
			}
		};
	}
	
	private void initializeLogic() {
		try {
			// Falls back to a lookup by id if the binding field is null; webView may still be
			// null, and each later use checks for that.
			WebView webView = binding.webview1 != null ? binding.webview1 : findViewById(R.id.webview1);
			// The backdrop is added to the web view's parent, or to linear1 when the parent is not
			// a View.
			View rootBackdropFallback = webView != null && webView.getParent() instanceof View ? (View) webView.getParent() : findViewById(R.id.linear1);
			final SharedPreferences themePrefs = getSharedPreferences("app_theme_prefs", Activity.MODE_PRIVATE);
			// Defaults to "dark" when nothing is saved; only the exact string "light" picks light
			// colors, and any other value is treated as dark.
			String savedTheme = themePrefs.getString("site_theme", "dark");
			// Bar colors need API 21; the translucent flag is cleared and the draw flag added so
			// that the colors set here are applied.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if ("light".equals(savedTheme)) {
					window.setStatusBarColor(Color.parseColor("#f1f5f9"));
					window.setNavigationBarColor(Color.parseColor("#f1f5f9"));
				} else {
					window.setStatusBarColor(Color.parseColor("#070a11"));
					window.setNavigationBarColor(Color.parseColor("#070a11"));
				}
			}
			// On API 23 and up, the light status bar flag gives dark icons on the light bar;
			// passing 0 resets every system UI visibility flag.
			if (Build.VERSION.SDK_INT >= 23) {
				if ("light".equals(savedTheme)) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				} else {
					getWindow().getDecorView().setSystemUiVisibility(0);
				}
			}
			// Captured locals must be final, so this one-element array lets the runnables create
			// the backdrop once and reuse it afterwards.
			final FrameLayout[] darkBackdropHolder = new FrameLayout[1];
			// Stops the current page, loads about:blank and hides the web view; the first call
			// adds a framed gradient layer to the root, and later calls only make that layer
			// visible again.
			final Runnable showDarkBackdrop = new Runnable(){
					@Override
					public void run() {
						if (isFinishing() || isDestroyed()) return;
						if (webView != null) {
							webView.stopLoading();
							webView.setBackgroundColor(Color.parseColor("#070a11"));
							webView.loadUrl("about:blank");
							webView.setVisibility(View.INVISIBLE);
						}
						// When the root is not a ViewGroup and no backdrop exists yet, only the
						// web view is hidden.
						if (darkBackdropHolder[0] == null && rootBackdropFallback instanceof ViewGroup) {
							ViewGroup root = (ViewGroup) rootBackdropFallback;
							root.setBackgroundColor(Color.parseColor("#070a11"));
							FrameLayout backdrop = new FrameLayout(MainActivity.this);
							backdrop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							GradientDrawable borderGradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#2DD4BF"), Color.parseColor("#38BDF8"), Color.parseColor("#818CF8"), Color.parseColor("#F43F5E")});
							borderGradient.setCornerRadius(0f);
							GradientDrawable fillGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#0C1320"), Color.parseColor("#080D16"), Color.parseColor("#11192A"), Color.parseColor("#070B12")});
							fillGradient.setCornerRadius(0f);
							LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{borderGradient, fillGradient});
							// Insetting the fill by 4 pixels on each side leaves a 4-pixel strip
							// of the border gradient visible around it.
							layerDrawable.setLayerInset(1, 4, 4, 4, 4);
							backdrop.setBackground(layerDrawable);
							root.addView(backdrop);
							darkBackdropHolder[0] = backdrop;
						} else if (darkBackdropHolder[0] != null) {
							darkBackdropHolder[0].setVisibility(View.VISIBLE);
						}
					}
				};
			// Undoes showDarkBackdrop but keeps the layer attached and GONE, so the next show only
			// toggles its visibility.
			final Runnable hideDarkBackdrop = new Runnable(){
					@Override
					public void run() {
						if (webView != null) {
							webView.setBackgroundColor(Color.parseColor("#070a11"));
							webView.setVisibility(View.VISIBLE);
						}
						if (darkBackdropHolder[0] != null) {
							darkBackdropHolder[0].setVisibility(View.GONE);
						}
					}
				};
			// Reports only whether the active network is connected; it is false when the service
			// is missing, there is no active network, or the lookup throws. A page can still fail
			// afterwards, and the error callbacks handle that.
			final Callable<Boolean> hasInternet = new Callable<Boolean>(){
					@Override
					public Boolean call() {
						try {
							ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							if (cm == null) return false;
							NetworkInfo ni = cm.getActiveNetworkInfo();
							return ni != null && ni.isConnected();
						} catch (Exception e) {
							return false;
						}
					}
				};
			// Held in an array so the retry handler can re-post this same runnable.
			final Runnable[] showConnectionDialogRef = new Runnable[1];
			// Shows the backdrop, then a non-cancelable dialog whose only button is RETRY. A retry
			// that finds a connection reloads the index page; otherwise this same runnable is
			// posted again, so the dialog keeps returning until a connection is found.
			showConnectionDialogRef[0] = new Runnable(){
					@Override
					public void run() {
						if (isFinishing() || isDestroyed()) return;
						showDarkBackdrop.run();
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("Connection Error").setMessage("আপনার নেট কানেকশন সমস্যা হয়েছে, অনুগ্রহ করে নেট কানেকশন ঠিক করুন").setCancelable(false).setPositiveButton("RETRY", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								boolean hasInternetNow = false;
								try {
									hasInternetNow = hasInternet.call();
								} catch (final Exception _e) {
								}
								if (hasInternetNow) {
									if (webView != null) {
										webView.stopLoading();
										webView.setBackgroundColor(Color.parseColor("#070a11"));
										webView.setVisibility(View.VISIBLE);
										webView.loadUrl("https://site.example/index.php");
									}
								} else {
									// Reposted through the main looper after 250 ms rather than
									// run directly from inside the click handler.
									new Handler(Looper.getMainLooper()).postDelayed(showConnectionDialogRef[0], 250);
								}
							}
						});
						// The title, message and button views exist only after show(), so all
						// styling below has to follow it.
						AlertDialog connectionErrorDialog = builder.create();
						connectionErrorDialog.show();
						if (connectionErrorDialog.getWindow() != null) {
							connectionErrorDialog.getWindow().setDimAmount(0.45f);
							GradientDrawable dialogBorder = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#2DD4BF"), Color.parseColor("#38BDF8"), Color.parseColor("#F43F5E")});
							dialogBorder.setCornerRadius(26f);
							GradientDrawable dialogFill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#131C2B"), Color.parseColor("#0C121D")});
							dialogFill.setCornerRadius(22f);
							LayerDrawable dialogBg = new LayerDrawable(new Drawable[]{dialogBorder, dialogFill});
							dialogBg.setLayerInset(1, 4, 4, 4, 4);
							connectionErrorDialog.getWindow().setBackgroundDrawable(dialogBg);
						}
						// The title id is looked up by name in the android package; a result of 0
						// means it was not found, and title styling is skipped.
						int titleId = getResources().getIdentifier("alertTitle", "id", "android");
						View titleView = titleId != 0 ? connectionErrorDialog.findViewById(titleId) : null;
						if (titleView instanceof TextView) {
							TextView title = (TextView) titleView;
							title.setTextColor(Color.parseColor("#38BDF8"));
							title.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
							title.setGravity(Gravity.CENTER);
						}
						View messageView = connectionErrorDialog.findViewById(android.R.id.message);
						if (messageView instanceof TextView) {
							TextView msg = (TextView) messageView;
							msg.setTextColor(Color.parseColor("#E2E8F0"));
							msg.setTextSize(15);
							msg.setGravity(Gravity.CENTER);
						}
						Button btn = connectionErrorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						if (btn != null) {
							// The button's container is centered only when it is a LinearLayout;
							// otherwise only the colors and padding below are applied.
							if (btn.getParent() instanceof LinearLayout) {
								((LinearLayout) btn.getParent()).setGravity(Gravity.CENTER);
								LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								btnLp.gravity = Gravity.CENTER;
								btn.setLayoutParams(btnLp);
							}
							btn.setTextColor(Color.parseColor("#070B12"));
							btn.setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
							GradientDrawable buttonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#2DD4BF"), Color.parseColor("#38BDF8")});
							buttonBg.setCornerRadius(16f);
							btn.setBackground(buttonBg);
							btn.setPadding(48, 14, 48, 14);
						}
					}
				};
			// Web view setup and the first load happen only when a web view was found; without
			// one, nothing loads and no dialog appears.
			if (webView != null) {
				webView.setBackgroundColor(Color.parseColor("#070a11"));
				if (rootBackdropFallback != null) {
					rootBackdropFallback.setBackgroundColor(Color.parseColor("#070a11"));
				}
				WebSettings ws = webView.getSettings();
				// JavaScript must be on for the AndroidTheme bridge and for the token script
				// injected after page loads.
				ws.setJavaScriptEnabled(true);
				ws.setDomStorageEnabled(true);
				ws.setDatabaseEnabled(true);
				ws.setLoadWithOverviewMode(true);
				ws.setUseWideViewPort(true);
				ws.setSupportMultipleWindows(false);
				ws.setCacheMode(WebSettings.LOAD_DEFAULT);
				// Accept cookies, including third-party ones, so site sessions are kept.
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				if (Build.VERSION.SDK_INT >= 21) {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				cookieManager.flush();
				// Exposed to page scripts as window.AndroidTheme. WebView calls bridge methods on
				// a background thread, so the window changes are posted to the UI thread, while
				// the preference write happens directly.
				webView.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void setThemeMode(final String mode) {
						// Persist website theme selection in native storage.
						themePrefs.edit().putString("site_theme", mode).apply();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same rule as at startup: only "light" gives light bars, and any
								// other mode, null included, gives dark bars.
								if (Build.VERSION.SDK_INT >= 21) {
									Window w = getWindow();
									if ("light".equals(mode)) {
										w.setStatusBarColor(Color.parseColor("#f1f5f9"));
										w.setNavigationBarColor(Color.parseColor("#f1f5f9"));
									} else {
										w.setStatusBarColor(Color.parseColor("#070a11"));
										w.setNavigationBarColor(Color.parseColor("#070a11"));
									}
								}
								if (Build.VERSION.SDK_INT >= 23) {
									if ("light".equals(mode)) {
										getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
									} else {
										getWindow().getDecorView().setSystemUiVisibility(0);
									}
								}
							}
						});
					}
				}, "AndroidTheme");
				// A callback still pending from an earlier request is answered with null before
				// the new one replaces it in the tag. Only images are offered, and request code
				// 101 must match the check in onActivityResult.
				webView.setWebChromeClient(new WebChromeClient(){
						@Override
						public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
							Object oldFileChooserCallback = webView.getTag();
							if (oldFileChooserCallback instanceof ValueCallback) {
								try { ((ValueCallback<Uri[]>) oldFileChooserCallback).onReceiveValue(null); } catch (Exception e) { }
							}
							webView.setTag(filePathCallback);
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							i.setType("image/*");
							startActivityForResult(Intent.createChooser(i, "Select Photo"), 101);
							return true;
						}
					});
				webView.setWebViewClient(new WebViewClient(){
						// True only for http or https URLs whose host, compared
						// case-insensitively, is the site host or one of its subdomains. Because
						// endsWith needs the leading dot, a host that merely ends in the same
						// letters without that dot is rejected.
						private boolean isSiteUrl(String url) {
							Uri uri = Uri.parse(url);
							String scheme = uri.getScheme();
							String host = uri.getHost();
							if (scheme == null || host == null) return false;
							if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) return false;
							host = host.toLowerCase(java.util.Locale.ROOT);
							return host.equals("site.example") || host.endsWith(".site.example");
						}
						// Returning false lets the web view load the URL itself, which happens for
						// null, blank and site URLs. Every other URL is handed to another app, and
						// true is returned even when the launch throws, so the web view never
						// loads it.
						private boolean handleUrl(String url) {
							if (url == null || url.trim().isEmpty()) return false;
							if (isSiteUrl(url.trim())) return false;
							if (url.startsWith("intent://")) {
								try {
									Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
									// Clearing the component and selector leaves the system to
									// choose the target from the intent's action and data.
									intent.setComponent(null);
									intent.setSelector(null);
									startActivity(intent);
									return true;
								} catch (Exception e) {
									return true;
								}
							}
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
								return true;
							} catch (Exception e) {
								return true;
							}
						}
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
							// Each page load starts on the dark background color.
							view.setBackgroundColor(Color.parseColor("#070a11"));
						}
						// Hides the backdrop as soon as a new page's content becomes visible,
						// before onPageFinished. about:blank is skipped because showDarkBackdrop
						// loads it itself, and hiding here would undo that.
						@Override
						@TargetApi(23)
						public void onPageCommitVisible(WebView view, String url) {
							super.onPageCommitVisible(view, url);
							if (!"about:blank".equals(url)) {
								hideDarkBackdrop.run();
							}
						}
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return handleUrl(url);
						}
						@Override
						@TargetApi(21)
						public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
							// A request with no URL is left for the web view to load.
							if (request == null || request.getUrl() == null) return false;
							return handleUrl(request.getUrl().toString());
						}
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							// Any failing URL except about:blank brings up the dialog.
							if (!"about:blank".equals(failingUrl)) {
								showConnectionDialogRef[0].run();
							}
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							if (!"about:blank".equals(url)) {
								hideDarkBackdrop.run();
							}
							// Write cookies to persistent storage right away.
							try {
								android.webkit.CookieManager.getInstance().flush();
							} catch (Exception e) {
							}
							// A new thread is started for every finished site page. It asks for
							// the token up to 12 times, 500 ms apart, so it waits about 6 seconds
							// at most before giving up quietly.
							if (url != null && isSiteUrl(url)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											String fcmToken = null;
											for (int i = 0; i < 12; i++) {
												try {
													fcmToken = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
												} catch (Exception ignored) {}
												if (fcmToken != null && !fcmToken.isEmpty()) break;
												Thread.sleep(500);
											}
											if (fcmToken != null && !fcmToken.isEmpty()) {
												// Escapes the token for a single-quoted JavaScript
												// string; for example, a'b becomes a\'b. Backslashes
												// are escaped first so that the ones added for
												// quotes are not doubled.
												String safeToken = fcmToken.replace("\\", "\\\\").replace("'", "\\'");
												// Checks for window.receiveFcmToken at steps 0
												// through 6, one second apart, which makes 7 checks
												// over about 6 seconds before the script stops
												// trying.
												final String js = "(function sendWhenReady(step){"
													+ "  if (typeof window.receiveFcmToken === 'function') {"
													+ "    window.receiveFcmToken('" + safeToken + "');"
													+ "  } else if (step < 6) {"
													+ "    setTimeout(function(){ sendWhenReady(step + 1); }, 1000);"
													+ "  }"
													+ "})(0);";
												// evaluateJavascript has to be called on the UI
												// thread, so the script is posted back from the
												// worker thread.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (webView != null) {
															webView.evaluateJavascript(js, null);
														}
													}
												});
											}
										} catch (Exception ignored) {}
									}
								}).start();
							}
						}
						@Override
						@TargetApi(23)
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
							if (request != null && request.isForMainFrame()) {
								String failingUrl = request.getUrl() != null ? request.getUrl().toString() : "";
								if (!"about:blank".equals(failingUrl)) {
									showConnectionDialogRef[0].run();
								}
							}
						}
					});
				boolean hasInternetNow = false;
				try {
					hasInternetNow = hasInternet.call();
				} catch (final Exception _e) {
				}
				// The first load depends on a connection check made up front; with no connection,
				// the dialog is shown at once instead of waiting for a load error.
				if (hasInternetNow) {
					webView.setBackgroundColor(Color.parseColor("#070a11"));
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl("https://site.example/index.php");
				} else {
					showConnectionDialogRef[0].run();
				}
			}
		} catch (Exception e) {
			// Setup failures are ignored silently.
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			Object fileChooserCallback = binding.webview1.getTag();
			if (fileChooserCallback instanceof ValueCallback) {
				ValueCallback<Uri[]> callback = (ValueCallback<Uri[]>) fileChooserCallback;
				Uri[] results = resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
				callback.onReceiveValue(results);
				binding.webview1.setTag(null);
			}
		}
	}

	public void _initFilePicker () {
	}
	

	
	@Override
	public void onBackPressed() {
		if (binding.webview1.canGoBack()) {
			binding.webview1.goBack();
		} else {
			finish();
		}
	}
}

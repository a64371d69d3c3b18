/*
 * Shows a splash screen. On creation it inflates the welcome layout through WelcomeBinding,
 * initializes Firebase, and then styles the system bars, background, logo, title, spinner and
 * status text in code. After the styling, a main-thread Handler waits 2.5 seconds, opens
 * MainActivity and finishes this activity.
 */
package jito.tanvir.com;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

public class WelcomeActivity extends AppCompatActivity {
	private WelcomeBinding binding;
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with no parent. If any expected child view is missing, bind throws
		// IllegalStateException, so onCreate fails before anything is styled.
		binding = WelcomeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		initialize(savedInstanceState);
		// Firebase is initialized before the navigation timer is posted, so this call has already
		// run by the time MainActivity starts from this screen.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
	}
	
	private void initializeLogic() {
		// ================================
		// SYSTEM BARS
		// ================================
		
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// The translucent-status flag must be cleared and bar-background drawing enabled, or
			// setStatusBarColor has no visible effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The status bar takes the gradient's top colour and the navigation bar its bottom
			// colour, so both bars blend into the background.
			window.setStatusBarColor(Color.parseColor("#18132B"));
			window.setNavigationBarColor(Color.parseColor("#0B0B12"));
		}
		
		if (Build.VERSION.SDK_INT >= 23) {
			// A value of 0 clears every system UI flag, including the light-status-bar flag, so
			// status icons stay light against the dark bar.
			getWindow()
			.getDecorView()
			.setSystemUiVisibility(0);
		}
		
		// ================================
		// MAIN BACKGROUND
		// ================================
		
		View linear1View = findViewById(R.id.linear1);
		
		if (linear1View != null) {
			
			// The three colours are spread evenly from top to bottom, so the middle colour sits at
			// half the view's height.
			GradientDrawable background = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{
			Color.parseColor("#18132B"),
			Color.parseColor("#11101D"),
			Color.parseColor("#0B0B12")
			});
			
			background.setCornerRadius(0f);
			
			linear1View.setBackground(background);
		}
		
		// ================================
		// LOGO
		// ================================
		
		View circleView = findViewById(R.id.circleimageview2);
		
		if (circleView != null) {
			// Alpha starts at 0, so the animation fades the logo in over 600 ms and slows as it
			// nears full opacity.
			circleView.setAlpha(0f);
			circleView.animate()
			.alpha(1f)
			.setDuration(600)
			.setInterpolator(new DecelerateInterpolator())
			.start();
		}
		
		// ================================
		// TITLE
		// ================================
		
		TextView titleView = findViewById(R.id.textview1);
		
		if (titleView != null) {
			
			titleView.setTypeface(
			Typeface.create("sans-serif-black", Typeface.BOLD));
			
			titleView.setTextSize(18f);
			titleView.setLetterSpacing(0.06f);
			titleView.setTextColor(Color.parseColor("#F8FAFC"));
		}
		
		// ================================
		// PROGRESS BAR
		// ================================
		
		ProgressBar progressBar =
		findViewById(R.id.progressbar1);
		
		if (progressBar != null &&
		progressBar.getIndeterminateDrawable() != null) {
			
			// SRC_IN keeps the spinner's shape but replaces its colour with the same cyan used for
			// the status text.
			progressBar.getIndeterminateDrawable()
			.setColorFilter(
			Color.parseColor("#00D8FF"),
			PorterDuff.Mode.SRC_IN);
		}
		
		// ================================
		// STATUS
		// ================================
		
		TextView statusView =
			findViewById(R.id.textview2);
		
		if (statusView != null) {
			statusView.setText("Connecting to server.");
			statusView.setTypeface(
				Typeface.create("sans-serif-medium", Typeface.BOLD)	
			);
			
			statusView.setTextSize(13f);
			statusView.setLetterSpacing(0.03f);
			
			statusView.setTextColor(
				Color.parseColor("#00D8FF")
			);
		}
			
		
		// ================================
		// NAVIGATE TO MAIN ACTIVITY
		// ================================
		
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs on the main looper 2500 ms after posting, well after the 600 ms logo
				// fade has ended.
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				// finish() removes the splash, so pressing Back from MainActivity does not return
				// here.
				finish();
			}
		}, 2500);
		
		
			
	}
	
	@Override
	protected void onDestroy() {
		// A splash left by Back or rotation must not open MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}

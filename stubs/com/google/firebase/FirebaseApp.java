/*
 * Stand-in for Firebase's FirebaseApp: the cloud push service's client can't reach its servers
 * from here and its project keys are the maker's. It only keeps the application context, so that
 * FirebaseInstanceId can find this install's storage.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;

	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("FirebaseApp.initializeApp(Context) has not been called");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}

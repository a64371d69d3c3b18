/*
 * Stand-in for Firebase's FirebaseInstanceId (see FirebaseApp). getToken() gives this install's
 * token: made once at random, then kept in the app's private storage.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private final SharedPreferences prefs;

	private FirebaseInstanceId(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static FirebaseInstanceId getInstance() {
		Context context = FirebaseApp.getInstance().getApplicationContext();
		return new FirebaseInstanceId(context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE));
	}

	public String getToken() {
		synchronized (FirebaseInstanceId.class) {
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("token", token).commit();
			}
			return token;
		}
	}
}

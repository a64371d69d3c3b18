/*
 * Stand-in for Firebase's InstanceIdResult (see FirebaseApp): what a token request completes with.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}

/*
 * Stand-in for Adobe AIR's com.adobe.air.AndroidActivityWrapper (AIR is served by no registry):
 * AIR's activity hands the results of the activities it started to the listeners that extensions
 * register. Here the host hands them over with onActivityResult.
 */
package com.adobe.air;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	public interface ActivityResultCallback {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();

	private final List<ActivityResultCallback> listeners = new ArrayList<ActivityResultCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return wrapper;
	}

	public void addActivityResultListener(ActivityResultCallback callback) {
		listeners.add(callback);
	}

	public void removeActivityResultListener(ActivityResultCallback callback) {
		listeners.remove(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(listeners)) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Stand-in for the Heepay payment SDK, which no registry serves; billing is not rebuilt. Like the
 * real one it answers through the paying activity's onActivityResult, with resultCode 4128 and a
 * "respCode" extra; this one always answers unpaid ("-1").
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class HeepayPlugin {
	public static void pay(final Activity activity, String paramStr) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, 0, 4128, new Intent().putExtra("respCode", "-1"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}

package com.ixlaren.webview;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts Tencent's X5 environment; without the X5 core the WebView falls back to the system one.
 */
public class WebX5 {

	public static void init(Context context) {
		QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
				Log.d("app", "X5 core init finished");
			}

			@Override
			public void onViewInitFinished(boolean isX5) {
				Log.d("app", "X5 view init finished, X5 core: " + isX5);
			}
		});
	}
}

package com.ixlaren.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * An X5 browser. Started with the extras "url", "heads" (header name/value pairs in order) and
 * "全屏"; the page's script sends strings to ActionScript with android.toAS(string).
 */
public class BrowserActivity extends Activity {

	public static Handler handler;

	/** When true the back key steps back in the page history, else it closes the browser. */
	public static Boolean keyContrl = false;

	/** A URL that contains any of these is not loaded. */
	public static String[] blocked;

	/** The open browser, or null. */
	public static BrowserActivity _this;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("全屏", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void toAS(String message) {
				if (handler != null) {
					Bundle bundle = new Bundle();
					bundle.putString("操作", "toAS");
					bundle.putString("context", message);
					Message msg = new Message();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}, "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return isBlocked(url);
			}
		});
		setContentView(webView);
		_this = this;
		loadUrl(getIntent().getStringExtra("url"), getIntent().getStringArrayExtra("heads"));
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	public void loadUrl(String url, String[] heads) {
		if (isBlocked(url)) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		for (int i = 0; heads != null && i + 1 < heads.length; i += 2) {
			headers.put(heads[i], heads[i + 1]);
		}
		webView.loadUrl(url, headers);
	}

	private static boolean isBlocked(String url) {
		if (blocked != null && url != null) {
			for (String part : blocked) {
				if (!part.isEmpty() && url.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyContrl) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		_this = null;
		webView.destroy();
		super.onDestroy();
	}
}

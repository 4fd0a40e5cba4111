package com.ixlaren.xumingyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page in "url". Without "操作" it is WeChat's H5 payment page: links that are not
 * http(s) (weixin://...) go to the system, and closing the page sends "操作" = "微信支付".
 */
public class WebActivity extends Activity {

    public static Handler handler;

    private WebView webView;
    private boolean payPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payPage = getIntent().getStringExtra("操作") == null;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (payPage && !url.startsWith("http")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Log.e("WebActivity", "no app for " + url, e);
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        if (payPage && isFinishing() && handler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("操作", "微信支付");
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        webView.destroy();
        super.onDestroy();
    }
}

/*
 * Tests WebActivity as a JavaScript-enabled WebView page opened from a url extra. With no 操作 extra
 * it acts as the pay page: weixin: links leave the page as ACTION_VIEW intents, and closing the
 * page sends 微信支付 through the static handler. With 操作 set to 1 it only shows the page, passes
 * weixin: links to the WebView and sends nothing on close.
 */
package com.ixlaren.xumingyu.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * Holds the 操作 value of each handler message.
	 */
	private final List<String> sent = new ArrayList<>();

	@Before
	public void listen() {
		WebActivity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.getData().getString("操作"));
			}
		};
	}

	@After
	public void reset() {
		WebActivity.handler = null;
	}

	private static ActivityController<WebActivity> start(String 操作) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("url", "https://pay.test/h5").putExtra("操作", 操作);
		return Robolectric.buildActivity(WebActivity.class, intent).setup();
	}

	private static WebView page(WebActivity activity) {
		// The WebView is the first child of the content view.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void payPageHandsWeixinLinksOutAndReportsWhenClosed() {
		ActivityController<WebActivity> controller = start(null);
		WebView page = page(controller.get());
		assertEquals("https://pay.test/h5", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());

		// Returning true means the activity handled the link itself, here by starting ACTION_VIEW
		// with the same URI.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?x=1"));
		Intent out = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("weixin://wap/pay?x=1", out.getDataString());
		// Ordinary https links stay in the WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.test/next"));

		// Finishing and destroying the page, then idling, delivers the close message.
		controller.get().finish();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("微信支付"), sent);
	}

	@Test
	public void openWebPageOnlyShowsThePage() {
		ActivityController<WebActivity> controller = start("1");
		WebView page = page(controller.get());
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay"));
		controller.get().finish();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent.isEmpty());
	}
}

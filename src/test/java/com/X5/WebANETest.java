/*
 * Drives the WebANE extension's MyFun function through Robolectric and checks how BrowserActivity
 * opens, reuses, blocks, navigates and closes its web page. Commands go in as FREObject strings or
 * booleans. A browser started by openWeb is built from the started intent so that its page can be
 * inspected through Robolectric's WebView shadow. BrowserActivity keeps its state in static
 * fields, which reset clears after every test so that no browser, flag, blocked list or handler
 * leaks into the next test.
 */
package com.X5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.ixlaren.webview.BrowserActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebANETest {
	/**
	 * Holds code:level strings such as web:hello.
	 */
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private FREContext context;

	@Before
	public void load() {
		WebANE extension = new WebANE();
		extension.initialize();
		context = extension.createContext("");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> events.add(code + ":" + level));
	}

	@After
	public void reset() {
		BrowserActivity._this = null;
		BrowserActivity.keyContrl = false;
		BrowserActivity.blocked = null;
		BrowserActivity.handler = null;
	}

	/**
	 * Booleans stay booleans and everything else, null included, is passed as a string; every
	 * command must return null.
	 */
	private void call(Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
					: FREObject.newObject((String) args[i]);
		}
		assertNull(context.getFunctions().get("MyFun").call(context, objects));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<BrowserActivity> openBrowser() {
		// Takes the intent that openWeb started and builds the browser from it, through resume.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
	}

	private static ShadowWebView page(Activity browser) {
		ViewGroup content = browser.findViewById(android.R.id.content);
		// The first content child is the com.tencent.smtt WebView, and its getView() is the
		// platform WebView that Robolectric shadows.
		return shadowOf((android.webkit.WebView) ((WebView) content.getChildAt(0)).getView());
	}

	private static Map<String, String> headers(String... pairs) {
		Map<String, String> map = new HashMap<>();
		// Reads the arguments as alternating names and values, so headers(h1, v1, h2, v2) gives
		// {h1=v1, h2=v2}; an odd count throws.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void initForwardsThePageBridgeAsWebEvents() throws Exception {
		// With init called first, a page call to the android bridge's toAS comes back as a web
		// event.
		call("init");
		call("openWeb", "http://game.test/");
		BrowserActivity browser = openBrowser().get();

		Object bridge = page(browser).getJavascriptInterface("android");
		Method toAS = bridge.getClass().getMethod("toAS", String.class);
		// setAccessible lets reflection call toAS even when the bridge's class isn't public.
		toAS.setAccessible(true);
		toAS.invoke(bridge, "hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("web:hello"), events);
	}

	@Test
	public void openWebStartsTheBrowserThenLoadsInIt() {
		// The header string alternates names and values, and false turns full screen off.
		call("openWeb", "http://a.test/", "h1,v1,h2,v2", false);
		BrowserActivity browser = openBrowser().get();
		assertSame(browser, BrowserActivity._this);
		assertEquals("http://a.test/", page(browser).getLastLoadedUrl());
		assertEquals(headers("h1", "v1", "h2", "v2"), page(browser).getLastAdditionalHttpHeaders());
		assertEquals(0, browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With a browser already open, openWeb loads into it with the new headers instead of
		// starting another browser.
		call("openWeb", "http://b.test/", "k,v");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://b.test/", page(browser).getLastLoadedUrl());
		assertEquals(headers("k", "v"), page(browser).getLastAdditionalHttpHeaders());
	}

	@Test
	public void openWebIsFullScreenByDefault() {
		// A null second argument leaves the browser full screen.
		call("openWeb", "http://a.test/", null);
		BrowserActivity browser = openBrowser().get();
		assertNotEquals(0, browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void blockedUrlIsNotLoaded() {
		// The blocked list is comma-separated; a URL matching an entry is not loaded, so the
		// earlier page stays the last one loaded.
		call("blocked", "ads.test,track");
		call("openWeb", "http://a.test/");
		BrowserActivity browser = openBrowser().get();
		call("openWeb", "http://ads.test/x");
		assertEquals("http://a.test/", page(browser).getLastLoadedUrl());
	}

	@Test
	public void keyContrlStepsBackThenCloses() {
		// With keyContrl on, back steps through history while it can and otherwise closes the
		// browser.
		call("keyContrl", true);
		call("openWeb", "http://a.test/");
		BrowserActivity browser = openBrowser().get();
		page(browser).setCanGoBack(true);
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page(browser).getGoBackInvocations());
		assertFalse(browser.isFinishing());

		page(browser).setCanGoBack(false);
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void finishClosesTheOpenBrowser() {
		call("openWeb", "http://a.test/");
		ActivityController<BrowserActivity> browser = openBrowser();
		// finish closes the open browser, and destroying the browser clears _this.
		call("finish");
		assertTrue(browser.get().isFinishing());
		browser.pause().stop().destroy();
		assertNull(BrowserActivity._this);
	}

	@Test
	public void unknownOrEmptyCommandIsOnlyLogged() {
		// Neither an unknown nor an empty command starts anything or sends an event.
		call("nope");
		call("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(events.isEmpty());
	}
}

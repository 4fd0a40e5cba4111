/*
 * Drives the DalnolixANE extension's single MyFun function through Robolectric, one command name
 * per call, and checks the status events, started activities, dialogs, logs and files that each
 * command produces. Every test gets a fresh extension context bound to a set-up Activity, with a
 * listener that records each status event as code:level. Commands that work in the background are
 * followed by await, which polls while idling the main looper; the other commands rely on call
 * idling the looper once. MyFun.paying is static and is reset before each test, since payment
 * commands start nothing while it is true.
 */
package com.Dalnolix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.ixlaren.WexinSDK;
import com.ixlaren.xumingyu.activity.PermissionActivity;
import com.ixlaren.xumingyu.activity.WebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode gives real Bitmap pixels and encoding, which the screenshot test reads back
 * as a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFunTest {
	/**
	 * Synchronized because await reads it while status events may be added from any thread;
	 * entries look like back:inited.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The Robolectric application, whose shadow grants permissions and edits package info for the
	 * code under test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	private FREContext context;

	@Before
	public void load() {
		// paying is static and survives between tests, and while it is true payment commands such
		// as heepay start nothing.
		MyFun.paying = false;
		DalnolixANE extension = new DalnolixANE();
		extension.initialize();
		context = extension.createContext("");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		// Each status event becomes one string of code, colon and level, e.g. back:inited for code
		// back and level inited.
		context.setStatusEventListener((code, level) -> events.add(code + ":" + level));
	}

	@After
	public void dispose() {
		context.dispose();
	}

	/**
	 * Wraps Integers as int FREObjects and everything else as strings, so a null argument becomes
	 * a null string; the first argument is the command name. Idling the main looper afterwards
	 * runs anything the command posted, so callers can assert at once.
	 */
	private FREObject call(Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
		}
		FREObject result = context.getFunctions().get("MyFun").call(context, objects);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * Returns the live meta-data Bundle of this package, so putString and remove change what later
	 * commands read.
	 */
	private Bundle metaData() {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds in all, and idles the main
		// looper on each pass so callbacks posted by background work run; the final assertTrue
		// turns a timeout into a failed test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private HttpServer serve(byte[] apk) throws Exception {
		// Port 0 lets the system pick a free loopback port, and every path answers 200 with the
		// same bytes and a matching length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void initReportsInitedOnceGrantedElseAsks() {
		// Without the three permissions, init asks PermissionActivity for them with request code 4
		// and sends no event yet.
		call("init");
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(4, ask.requestCode);
		assertEquals(3, ask.intent.getStringArrayExtra("key_permission_array").length);
		// Both classes are expected to share one handler object.
		assertSame(MyFun.handler, PermissionActivity.handler);
		assertTrue(events.isEmpty());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once all three permissions are granted, init skips the request and reports back:inited
		// directly.
		call("init");
		assertEquals(Collections.singletonList("back:inited"), events);
	}

	@Test
	public void deviceQueries() {
		// The phone number, the ANDROID_ID and a single three-byte signature are set so that each
		// query has known input.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature(new byte[]{1, 2, 3})};

		assertTrue(call("device").getAsString().contains("androidId:aid"));
		// Expects some text, a colon, then exactly 13 digits.
		assertTrue(call("pseudoID").getAsString().matches(".+:\\d{13}"));
		// The sign answer is a fixed 32-character hex string determined by the single signature
		// set above.
		assertEquals("5289df737df57326fcdd22597afb1fac", call("sign").getAsString());
		assertTrue(call("os").getAsString().matches("&m=.*&os=.*&osversion=.*"));
		// Compared with the processor count of the JVM running the test.
		assertEquals(Runtime.getRuntime().availableProcessors(), call("cpu").getAsInt());
		assertFalse(call("memory").getAsString().isEmpty());
		// Under Robolectric the 模拟器 command answers false; 电话 returns the line number set above.
		assertFalse(call("模拟器").getAsBool());
		assertEquals("13800000000", call("电话").getAsString());
		// The test manifest is expected to map the meta-data key wexinid to the value wexinid.
		assertEquals("wexinid", call("metadata", "wexinid").getAsString());
		// None of these queries sends a status event.
		assertTrue(events.isEmpty());
	}

	@Test
	public void channelAddsTheMajorVersionToMrk() {
		// With no channel meta-data the answer is mrk1; once channel is set, its value comes back
		// unchanged.
		assertEquals("mrk1", call("channel").getAsString());
		metaData().putString("channel", "qq");
		assertEquals("qq", call("channel").getAsString());
	}

	@Test
	public void orientationTurnsToItsSensorVariant() {
		// Orientation 0 is landscape and 1 is portrait; the command turns them into sensor
		// landscape 6 and sensor portrait 7.
		activity.setRequestedOrientation(0);
		call("orientation");
		assertEquals(6, activity.getRequestedOrientation());
		activity.setRequestedOrientation(1);
		call("orientation");
		assertEquals(7, activity.getRequestedOrientation());
	}

	@Test
	public void reStartStartsTheAppAnew() {
		// The command starts the current activity's own class again and finishes the running one.
		call("reStart");
		assertEquals(activity.getClass().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogToastsOrSendsItsButtonsArguments() {
		// A single argument only shows a toast.
		call("dialog", "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());

		// Arguments are message, title, positive button and negative button; an empty title falls
		// back to 大...大佬, and a button given as label=value sends back:value when clicked.
		call("dialog", "msg", "", "OK", "No=no");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("大...大佬", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// An empty button argument hides that button with View.GONE.
		call("dialog", "msg", "标题", "好=yes", "");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("好", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		call("dialog", "msg", "标题", "", "No=none");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The idle in the next call processed each earlier click, so the last click needs an idle
		// of its own.
		shadowOf(Looper.getMainLooper()).idle();
		// The OK button is never clicked and adds nothing, so only the three clicked buttons
		// appear, in click order.
		assertEquals(Arrays.asList("back:no", "back:yes", "back:none"), events);
	}

	@Test
	public void screenShotSavesAPng() throws Exception {
		call("screenShot");
		// The screenshot finishes in the background, so the test waits for the first event.
		await(() -> !events.isEmpty());
		assertTrue(events.get(0), events.get(0).startsWith("screensuc:"));
		// substring(10) strips the 10-character prefix screensuc:, which leaves the saved file
		// path.
		byte[] png = Files.readAllBytes(new File(events.get(0).substring(10)).toPath());
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	public void openAppOpensAnInstalledApp() {
		ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
		// The package needs a MAIN/LAUNCHER activity so that a launch intent for it can be
		// resolved.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// An installed package is launched directly; the URL argument is empty here.
		call("openApp", "com.other.game", "");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	/** One test: FileProvider keeps the first external files folder it saw, and each test has its own. */
	@Test
	public void downloadedApkIsInstalledOrRetriedOnTheActivityResult() throws Exception {
		// Serves three bytes as the APK, which update downloads in the background.
		HttpServer server = serve(new byte[]{7, 7, 7});
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk";
		call("update", "com.ixlaren.xyddz", url);
		// Installs aren't allowed yet, so after the download the command asks for the
		// unknown-sources setting with request code 10086.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
		assertEquals(10086, ask.requestCode);
		// Empties one entry from the plain started-activity queue, so the checks below see only
		// starts made after this point.
		shadowOf(activity).getNextStartedActivity();

		// From here on the package manager allows installs.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// A result for request code 4 starts nothing; only 10086 leads to the install.
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(4, 0, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Result code 0 doesn't stop the install once installs are allowed, and the install is an
		// ACTION_VIEW with the APK MIME type.
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(10086, 0, null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// openApp on a package that isn't installed downloads the URL and, since installs are
		// allowed, goes straight to the ACTION_VIEW install.
		call("openApp", "com.new.game", url);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		server.stop(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// The download is saved under the external Download files folder, as the package name plus
		// .apk.
		File apk = new File(app.getExternalFilesDir("Download"), "com.new.game.apk");
		assertArrayEquals(new byte[]{7, 7, 7}, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void webPagesAndTheWeChatH5Payment() {
		// openWeb marks the page with 操作 set to 1, while wexinH5 sends no 操作 and sets paying.
		call("openWeb", "http://a.test/");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("1", web.getStringExtra("操作"));

		call("wexinH5", "http://pay.test/");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertNull(pay.getStringExtra("操作"));
		assertTrue(MyFun.paying);
		// A second wexinH5 while paying starts nothing.
		call("wexinH5", "http://pay.test/");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Finishing and destroying the pay page clears paying, and the events end with back: and
		// an empty level, after log:paying.
		ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, pay).setup();
		page.get().finish();
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyFun.paying);
		assertEquals(Arrays.asList("log:paying", "back:"), events);
	}

	@Test
	public void weChatCommandsReachWexinSDK() {
		// After the pay JSON, WexinSDK holds the app id wexinid and MyFun's handler.
		call("wexin", "{\"appid\":\"wexinid\",\"partnerid\":\"p\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		assertEquals("wexinid", WexinSDK.app_id);
		assertSame(MyFun.handler, WexinSDK.handle);
		// Share arguments are image path, page URL, text, title and scene, and the image file
		// doesn't exist.
		call("wexinShare", "/no/img.png", "http://game.test/", "text", "title", 1);
		call("wexinShareIMG", "/no/img.png", "", "", "", 0);
		List<String> logs = new ArrayList<>();
		// The SDK's answers are read from the WexinSDK log tag: both sendReq calls answered false,
		// and the image share found no file.
		ShadowLog.getLogsForTag("WexinSDK").forEach(item -> logs.add(item.msg));
		assertTrue(logs.toString(), logs.containsAll(Arrays.asList("pay: sendReq answered false",
				"share webpage: sendReq answered false", "share image: no image at /no/img.png")));

		// Without the wexinid meta-data, the new context's wexin command only logs 无wexinid;
		// load() keeps the same events list, so the single expected entry also shows that the
		// earlier calls sent no events.
		metaData().remove("wexinid");
		load();
		call("wexin", "{}");
		assertEquals(Arrays.asList("log:无wexinid"), events);
	}

	@Test
	public void heepayAnswersUnpaidAndIgnoresASecondRequest() {
		// The arguments m9, b7 and t1 become the paramStr t1,m9,b7,30: the third argument first,
		// then the first two, then 30.
		call("heepay", "m9", "b7", "t1");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("t1,m9,b7,30", intent.getStringExtra("paramStr"));
		// After PayActivity is created, paying is true and a repeat request starts nothing.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).create().get();
		assertTrue(MyFun.paying);
		call("heepay", "m9", "b7", "t1");
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Idling lets PayActivity finish with its unpaid answer, which clears paying and ends the
		// events with back:.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
		assertFalse(MyFun.paying);
		assertEquals(Arrays.asList("log:start pay", "log:paying", "log:pay faild", "back:"), events);
	}

	@Test
	public void alipaySignsTheOrderAndLogsPayV2sAnswer() throws Exception {
		// A fresh RSA private key, as Base64 PKCS#8 bytes with no line breaks, goes into the
		// alipay_rsa2 meta-data so that the order can be signed.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		metaData().putString("alipay_appid", "2021000000000000");
		metaData().putString("alipay_rsa2", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		// Arguments are amount, description, a parameter string and notify URL, and the
		// description travels in the intent as 描述.
		call("alipay", "0.01", "金币", "uid=1", "http://notify.test/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("金币", intent.getStringExtra("描述"));
		Robolectric.buildActivity(AliPayActivity.class, intent).create();
		assertTrue(MyFun.paying);
		// The pay answer arrives in the background, so the test waits for back:.
		await(() -> events.contains("back:"));
		assertFalse(MyFun.paying);
		assertEquals("log:start pay", events.get(0));
		// The failure log ends with a number.
		assertTrue(events.toString(), events.get(1).matches("log:pay faild \\d+"));
	}

	@Test
	public void unknownTypeIsLogged() {
		// An unknown command returns null and logs type null.
		assertNull(call("nope"));
		assertEquals(Arrays.asList("log:type null"), events);
	}
}

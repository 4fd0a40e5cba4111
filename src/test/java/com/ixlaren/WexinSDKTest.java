/*
 * Tests WexinSDK's pay and share requests on their own, outside any extension. The constructor
 * stores the app id and the handler in static fields, which create checks. Most tests call record
 * first, which swaps the SDK's api for a proxy that collects every request, so the built PayReq
 * and SendMessageToWX.Req objects can be inspected. Without record the real SDK is used, and only
 * its logged answer is checked.
 */
package com.ixlaren;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WexinSDKTest {
	private final List<BaseReq> sent = new ArrayList<>();
	private Activity activity;
	private WexinSDK sdk;

	@Before
	public void create() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper());
		sdk = new WexinSDK(activity, "wx123", handler);
		assertEquals("wx123", WexinSDK.app_id);
		assertSame(handler, WexinSDK.handle);
	}

	private void record() {
		// Every proxied method adds its first argument as a BaseReq and returns add's true, so
		// sendReq reports success.
		sdk.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> sent.add((BaseReq) args[0]));
	}

	private static boolean logged(String text) {
		// Substring match over all messages logged under the WexinSDK tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WexinSDK")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void payGoesToTheRealSdkWhichAnswersFalseWithoutWeChat() {
		// On the real SDK path, the expected log says that sendReq answered false.
		sdk.pay("{\"appid\":\"wx123\",\"partnerid\":\"p\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		assertTrue(logged("pay: sendReq answered false"));
	}

	@Test
	public void payTurnsTheServersJsonIntoAPayReq() {
		record();
		sdk.pay("{\"appid\":\"wx123\",\"partnerid\":\"p\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		PayReq req = (PayReq) sent.get(0);
		// Each JSON field lands in its PayReq counterpart, e.g. package in packageValue and
		// timestamp in timeStamp.
		assertEquals("wx123|p|pre|Sign=WXPay|n|1|s", String.join("|", req.appId, req.partnerId, req.prepayId,
				req.packageValue, req.nonceStr, req.timeStamp, req.sign));

		// JSON with missing fields and text that isn't JSON send nothing, so only one request
		// remains, and the bad text is logged.
		sdk.pay("{\"appid\":\"wx123\"}");
		sdk.pay("not json");
		assertEquals(1, sent.size());
		assertTrue(logged("pay: bad paramStr not json"));
	}

	@Test
	public void shareSendsTheImageOrLogsThatThereIsNone() throws Exception {
		record();
		File png = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a real 300 by 200 PNG to serve as the share image.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Arguments are page URL, title, text, image path and scene; scene 1 reaches req.scene
		// unchanged.
		sdk.sendShare("http://game.test/", "title", "text", png.getPath(), 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(1, req.scene);
		assertEquals("http://game.test/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);

		// An image share of an existing file sends a second request.
		sdk.sendShareImg(png.getPath(), 0);
		assertEquals(2, sent.size());

		// A missing file sends nothing and is logged with its path.
		sdk.sendShareImg("/no/such.png", 0);
		assertEquals(2, sent.size());
		assertTrue(logged("no image at /no/such.png"));
	}
}

/*
 * Robolectric tests for WXEntryActivity's onResp. Each one hands a pay response with a chosen
 * error code to a set-up activity and checks that the activity finishes. When WexinSDK.handle is
 * set, it must also receive a bundle describing the response.
 */
package com.ixlaren.xyddz.wxapi;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlaren.WexinSDK;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@After
	public void reset() {
		// The handler is static, so clearing it keeps one test's handler from reaching the next.
		WexinSDK.handle = null;
	}

	private static WXEntryActivity respond(int errCode) {
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		activity.onResp(resp);
		// Messages reach the handler through the main looper, so it is idled before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void responseReachesTheHandler() {
		List<Bundle> got = new ArrayList<>();
		WexinSDK.handle = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.getData());
			}
		};
		assertTrue(respond(-2).isFinishing());
		// The bundle names the callback under "操作" and carries the error code as a string.
		assertEquals("微信回调", got.get(0).getString("操作"));
		assertEquals("-2", got.get(0).getString("value"));
	}

	@Test
	public void responseWithoutHandlerOnlyCloses() {
		// With no handler set, the response still closes the activity without failing.
		assertTrue(respond(0).isFinishing());
	}
}

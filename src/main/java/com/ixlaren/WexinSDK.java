package com.ixlaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * WeChat pay and share through the WeChat OpenSDK. WeChat's answers come back through
 * WXEntryActivity, which reads app_id and handle.
 */
public class WexinSDK {

	private static final String TAG = "WexinSDK";

	private static final int THUMB_SIZE = 150;

	public static String app_id;

	public static Handler handle;

	IWXAPI api;

	private interface ImageCallback {
		void onImage(Bitmap bmp);
	}

	public WexinSDK(Activity activity, String appId, Handler handler) {
		app_id = appId;
		handle = handler;
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		Log.d(TAG, "registerApp: " + api.registerApp(appId));
	}

	/**
	 * Shares the image at bmp_url (a local path or an http(s) address) to scene: 0 chat, 1
	 * moments, 2 favourites.
	 */
	public void sendShareImg(final String bmp_url, final int scene) {
		loadImage(bmp_url, new ImageCallback() {
			@Override
			public void onImage(Bitmap bmp) {
				if (bmp == null) {
					Log.e(TAG, "share image: no image at " + bmp_url);
					return;
				}
				WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
				msg.thumbData = thumb(bmp);
				send(msg, "img", scene);
			}
		});
	}

	/**
	 * Shares a web page, with bmp_url's image as its thumbnail.
	 */
	public void sendShare(String url, String title, String description, String bmp_url, final int scene) {
		final WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		loadImage(bmp_url, new ImageCallback() {
			@Override
			public void onImage(Bitmap bmp) {
				if (bmp != null) {
					msg.thumbData = thumb(bmp);
				}
				send(msg, "webpage", scene);
			}
		});
	}

	/**
	 * paramStr is the JSON of WeChat's app pay that the game's server returns.
	 */
	public void pay(String paramStr) {
		try {
			JSONObject json = new JSONObject(paramStr);
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			sendReq("pay", req);
		} catch (Exception e) {
			Log.e(TAG, "pay: bad paramStr " + paramStr, e);
		}
	}

	private void send(WXMediaMessage msg, String type, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		sendReq("share " + type, req);
	}

	private void sendReq(String what, BaseReq req) {
		Log.d(TAG, what + ": sendReq answered " + api.sendReq(req));
	}

	/**
	 * Hands the image to the callback (null when there is none); an http(s) address is fetched
	 * off the main thread first.
	 */
	private static void loadImage(final String bmp_url, final ImageCallback callback) {
		if (bmp_url == null || !bmp_url.startsWith("http")) {
			callback.onImage(bmp_url == null ? null : BitmapFactory.decodeFile(bmp_url));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try (InputStream in = new URL(bmp_url).openStream()) {
					bmp = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e(TAG, "image " + bmp_url, e);
				}
				callback.onImage(bmp);
			}
		}.start();
	}

	private static byte[] thumb(Bitmap bmp) {
		int height = Math.max(1, THUMB_SIZE * bmp.getHeight() / bmp.getWidth());
		Bitmap small = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}

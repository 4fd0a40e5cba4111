/*
 * Receives callbacks from the WeChat open SDK: onCreate and onNewIntent pass the intent to the
 * API, which calls onReq or onResp. Every request or response shows a toast and closes the
 * activity. A response's error code is also forwarded as a Message to WexinSDK.handle when that
 * handler is set.
 */
package com.ixlaren.xyddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.ixlaren.WexinSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, WexinSDK.app_id);
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest callback intent rather than the one
		// that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	public void LogT(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				LogT("WXEntryActivity req:"+req.getType());
				finish();
				break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			default:
				LogT("WXEntryActivity resp:"+resp.errCode);
				if (WexinSDK.handle!=null)
				{
					Message msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("操作", "微信回调");
					// The error code is sent as a string, so a receiver has to parse it back into
					// a number.
					bundle.putString("value", resp.errCode+"");
					msg.setData(bundle);
					WexinSDK.handle.sendMessage(msg);
				}
				finish();
				break;
		}
	}
}

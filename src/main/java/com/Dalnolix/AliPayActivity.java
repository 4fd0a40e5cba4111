package com.Dalnolix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.ixlaren.xumingyu.util.Util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Alipay app pay. The app id and the merchant's RSA2 private key (PKCS8, Base64) are the
 * application meta-data "alipay_appid" and "alipay_rsa2".
 */
public class AliPayActivity extends Activity {

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The payment screen is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if( !MyFun.paying && dialog == null ){
			this.startAliPay();
		}
	}

	private void addDialog(){
		if( dialog == null ){
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void removeDialog(){
		if( dialog != null ){
			dialog.cancel();
			dialog.dismiss();
		}
	}

	private void LogF( String str ){
		MyFun.LogF(str);
	}

	private void startAliPay(){
		LogF("start pay");
		MyFun.paying = true;
		addDialog();
		String appId = Util.getMetaData("alipay_appid", this);
		String rsa2 = Util.getMetaData("alipay_rsa2", this);
		if (appId == null || rsa2 == null) {
			LogF("无alipay_appid或alipay_rsa2");
			end();
			return;
		}
		final String orderInfo;
		try {
			orderInfo = orderInfo(appId, rsa2, getIntent().getStringExtra("价格"),
					getIntent().getStringExtra("描述"), getIntent().getStringExtra("后台需要"),
					getIntent().getStringExtra("回调地址"));
		} catch (Exception e) {
			LogF("pay faild " + e);
			end();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(AliPayActivity.this).payV2(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String resultStatus = result.get("resultStatus");
						if ("9000".equals(resultStatus)) {
							LogF("pay success!");
						} else if ("6001".equals(resultStatus)) {
							LogF("pay cancel");
						} else {
							LogF("pay faild " + resultStatus);
						}
						end();
					}
				});
			}
		}.start();
	}

	/**
	 * The signed order string of alipay.trade.app.pay: the parameters sorted by name, signed
	 * SHA256withRSA over "k=v&...", then sent URL-encoded with the signature last.
	 */
	static String orderInfo(String appId, String rsa2, String price, String subject,
			String passback, String notifyUrl) throws Exception {
		JSONObject biz = new JSONObject();
		biz.put("timeout_express", "30m");
		biz.put("product_code", "QUICK_MSECURITY_PAY");
		biz.put("total_amount", price);
		biz.put("subject", subject);
		biz.put("passback_params", passback);
		biz.put("out_trade_no", UUID.randomUUID().toString().replace("-", ""));

		Map<String, String> params = new TreeMap<String, String>();
		params.put("app_id", appId);
		params.put("method", "alipay.trade.app.pay");
		params.put("charset", "utf-8");
		params.put("sign_type", "RSA2");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.put("version", "1.0");
		params.put("notify_url", notifyUrl);
		params.put("biz_content", biz.toString());

		StringBuilder content = new StringBuilder();
		StringBuilder order = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			String and = content.length() == 0 ? "" : "&";
			content.append(and).append(param.getKey()).append('=').append(param.getValue());
			order.append(and).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(rsa2, Base64.DEFAULT))));
		signer.update(content.toString().getBytes("UTF-8"));
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		return order.append("&sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
	}

	/**
	 * Whatever the outcome, the activity closes and back("") clears paying.
	 */
	private void end() {
		this.finish();
		MyFun.back("");
		removeDialog();
	}

}

/*
 * Runs a HeepayPlugin payment for the heepay command. On create it locks the screen to portrait,
 * sets MyFun.paying, shows a spinner that cannot be cancelled and passes the parameter string to
 * the plugin. Whatever result comes back, it finishes, calls MyFun.back("") to clear paying and
 * notify the AIR side, and removes the spinner.
 */
package com.Dalnolix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.heepay.plugin.api.HeepayPlugin;

public class PayActivity extends Activity {

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The payment screen is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Starts the payment only when none is pending and no spinner exists yet.
		if( !MyFun.paying && dialog == null ){
			String paramStr = this.getIntent().getStringExtra("paramStr");
			this.startHeepayServiceJar(paramStr);			
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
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
	
	private void startHeepayServiceJar(String paramStr){
		LogF("start pay");
		MyFun.paying = true;
		addDialog();
		HeepayPlugin.pay(this, paramStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4128 carries a respCode to log; any other result still closes the
		// screen and reports back with an empty string.
		if (resultCode == 4128) {
			Bundle b = data.getExtras();
			String respCode = b.getString("respCode");
			if ("01".equals(respCode)) {
				LogF("pay success!");
			}
			if ("00".equals(respCode)) {
				LogF("load...");
			}
			if ("-1".equals(respCode)) {
				LogF("pay faild");
			}
		}
		
		this.finish();
		MyFun.back("");
		removeDialog();
	}

}

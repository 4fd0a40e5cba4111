package com.Dalnolix;

import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the com.Dalnolix extension: ActionScript calls its one function, "MyFun". It
 * hands the AIR activity's results to MyFun.activityResult, so a pending install is retried.
 */
public class DalnolixANEContext extends FREContext implements AndroidActivityWrapper.ActivityResultCallback {

	public DalnolixANEContext() {
		AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("MyFun", new MyFun());
		return functions;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyFun.activityResult(requestCode);
	}

	@Override
	public void dispose() {
		AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityResultListener(this);
	}

}

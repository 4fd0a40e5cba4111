/*
 * Routes commands from the AIR runtime to an in-app browser activity. The first argument names the
 * action and later arguments supply its values. Replies go back to ActionScript as "web" status
 * events. Each call stores its context in a static field so that toAS can reach ActionScript
 * later. The handler is installed on BrowserActivity by "init" and forwards the activity's
 * messages through toAS.
 */
package com.X5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixlaren.webview.BrowserActivity;
import com.ixlaren.webview.WebX5;

public class MyFun implements FREFunction {

	 
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Saved before the command runs, so toAS can dispatch events even if the command then
		// throws.
		mcontext = context; 
		try {
			String type = args[0].getAsString();	
			if (type != null &&!"".equals(type)) {
				switch (type) {				
				case "init":
					WebX5.init(context.getActivity());
					BrowserActivity.handler = handler;
					break;	
				case "keyContrl":
					BrowserActivity.keyContrl = args[1].getAsBool();
					break;	
				case "blocked":
					// Splits a comma-separated list, so "a.com,b.com" gives two entries and an
					// empty string gives one empty entry.
					BrowserActivity.blocked = args[1].getAsString().split(",");
					break;	
				case "openWeb":
						String url= args[1].getAsString();	
						String[] heads = null;	
						Boolean 全屏= true;	
						if(args.length>2) {
							String h= args[2].getAsString();						
							// Headers stay null when the third argument is empty, which later
							// selects the loadUrl overload without headers.
							if(!TextUtils.isEmpty(h) && h.length()>0) {							
								heads = h.split(",");																
							}							
						}		
						if(args.length>3) {
							全屏= args[3].getAsBool();						
								
						}		
						// With no live activity, a new one is started with the values as extras;
						// otherwise the open activity loads the page directly.
						if(BrowserActivity._this ==null) {
						Intent intent = new Intent();
						intent.setClass(context.getActivity(), BrowserActivity.class);
						intent.putExtra("url", url);	
						intent.putExtra("heads", heads);	
						intent.putExtra("全屏", 全屏);	
						context.getActivity().startActivity(intent);
						}else {
							if(heads==null) {
							BrowserActivity._this.loadUrl(url);									
							}else{
								BrowserActivity._this.loadUrl(url,heads);	
							}
							
						}													
					break;					
				case "finish":
					if(BrowserActivity._this!=null) {
					BrowserActivity._this.finish();							
					}	
					break;	
				default:
					LogF("type null:"+type);					
					break;
				}
			}else {
				LogF("type null");	
			}
		} catch (Exception e) {
			// Any failure, such as a missing argument, is only printed, and null is still
			// returned.
			e.printStackTrace();
		}
		return null;
	}

	private static FREContext mcontext; 
 
	public static void toAS(String message) {
		if(mcontext!=null) {
		mcontext.dispatchStatusEventAsync("web",message);	
		}
	}
	
	private void LogF(String message) {
		Log.d("app", " web Log "+ message);
 
	}
	
	// Forwards "toAS" messages from the browser activity to ActionScript
	static Handler handler =new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			String cmd = bundle.getString("操作");
			// A message with no command is ignored.
			if(TextUtils.isEmpty(cmd)) {
				
			}else {
				if(cmd.equals("toAS")){
					String message = bundle.getString("context");
					toAS(message);		 
				}
			}
		};
	};
 
}

/*
 * Dispatches calls from the AIR side by the command string in args[0]. The targets are device
 * queries, screenshots, dialogs, web pages, app launching and installing, permission checks and
 * payment screens. Query commands return an FREObject; every other branch returns null, and
 * results that arrive later go back as status events. The static handler is handed to the helpers
 * and activities, so their messages are routed into back() or into the retry state for a failed
 * download. back() also clears the static paying flag, which the payment branches check so that a
 * second payment is refused while one is pending.
 */
package com.Dalnolix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixlaren.WexinSDK;
import com.ixlaren.xumingyu.activity.PermissionActivity;
import com.ixlaren.xumingyu.activity.WebActivity;
import com.ixlaren.xumingyu.download.FileDownloader;
import com.ixlaren.xumingyu.util.AppInfoUtils;
import com.ixlaren.xumingyu.util.OpenApp;
import com.ixlaren.xumingyu.util.Util;
import com.ixlaren.xumingyu.util.id.UniqueIdentifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyFun implements FREFunction {

	/**
	 * Set at the start of each call() and then read by the static helpers; LogF and back skip
	 * sending events while it is still null.
	 */
	private static FREContext mcontext;

	/**
	 * Name of a download that failed, kept so installPackage can retry it later; cleared only when
	 * installAPP returns true.
	 */
	private static String openPackage;

	/**
	 * A message with a non-empty 操作 value is routed by that value; one without it forwards its
	 * "back" string through back(), and only when that string is not empty.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String 操作 = bundle.getString("操作");
			if (!TextUtils.isEmpty(操作)) {
				if (操作.equals("微信回调")) {
					back("");
				} else if (操作.equals("微信支付")) {
					back("");
				} else if (操作.equals("下载")) {
					// Download messages carry a result code and a name; only a failure stores the
					// name in openPackage for a later install attempt.
					int result = bundle.getInt("result");
					String downName = bundle.getString("downName");
					if (result == FileDownloader.result_success) {
						log("下载完成=" + downName);
					} else {
						log("下载失败=" + downName);
						openPackage = downName;
					}
				}

			} else {
				String backStr = bundle.getString("back");
				if (!TextUtils.isEmpty(backStr)) {
					back(backStr);
				}
			}
		}
	};
	/**
	 * Checked by the wexin, wexinH5, heepay and alipay branches to refuse a new payment, set by
	 * wexinH5 and PayActivity, and reset to false by back().
	 */
	public static Boolean paying = false;

	/**
	 * Request code that activityResult compares against before retrying the install of
	 * openPackage.
	 */
	private static int installCode = Util.INSTALL_PERMISSION_CODE;

	/**
	 * 危险权限
	 *
	 */
	@SuppressLint("InlinedApi")
	private static final String[] DANGEROUS_PERMISSION = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Each branch reads its own positional args; a missing arg throws, the outer catch prints the
	 * stack trace, and the call then returns null.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		mcontext = context;

		try {

			String type = args[0].getAsString();
			// A null or empty command is reported through the log status event and yields null.
			if (type == null || "".equals(type)) {
				LogF("type null");
				return null;
			} else if (type.equals("openApp")) {
				String packageName = args[1].getAsString();
				String url = args[2].getAsString();
				OpenApp oa = new OpenApp(context.getActivity(), handler);
				oa.open(packageName, url);
				return null;
			}else if (type.equals("init")) {
				Boolean toSettings = true;
				String key_title = null;
				String message = null;
				String key_negative_btn = null;
				String key_positive_btn = null;

				// With only args[0], defaults are used: toSettings=true and null texts; otherwise all
				// five extra args must be present.
				if (args.length > 1) {
					toSettings = args[1].getAsBool();
					key_title = args[2].getAsString();
					message = args[3].getAsString();
					key_negative_btn = args[4].getAsString();
					key_positive_btn = args[5].getAsString();
				}
				permissionRequest(toSettings, key_title, message, key_negative_btn,
						key_positive_btn);
				return null;
			}

			else if (type.equals("device")) {
				// Query branches like this one hand their value straight back as an FREObject
				// instead of sending a status event.
				return FREObject.newObject(UniqueIdentifier
						.uniqueId(mcontext.getActivity()));
			} else if (type.equals("sign")) {
				return FREObject.newObject(AppInfoUtils.getSign(
						mcontext.getActivity(), mcontext.getActivity()
								.getPackageName()));
			} else if (type.equals("screenShot")) {
				// PNG compression ignores the quality value, so args[1] is passed through but has no
				// effect on the output size.
				int temp = 100;
				if (args.length > 1) {
					temp = args[1].getAsInt();
				}
				final int quality = temp;

				// The capture runs on a new thread and reports by status event: screensuc carries
				// the file path, and screenfail carries the exception message.
				Thread t = new Thread() {

					@Override
					public void run() {
						super.run();
						View view = context.getActivity().getWindow()
								.getDecorView();
						view.setDrawingCacheEnabled(true);
						Bitmap bitmap = view.getDrawingCache();
						// The file sits in the root of external storage and is named after the
						// current time in milliseconds with a .png suffix.
						File file = new File(Environment
								.getExternalStorageDirectory(),
								System.currentTimeMillis() + ".png");
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, quality,
									fos);
							fos.flush();
							fos.close();
							// An empty file goes the "screenfail" way and is deleted there.
							if (file.length() == 0) {
								throw new IOException("empty screenshot");
							}
							context.dispatchStatusEventAsync("screensuc",
									file.getPath());
							bitmap.recycle();
							view.setDrawingCacheEnabled(false);
							if (file.length() == 0) {
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// fos can still be open here if compress or flush threw before the
							// close in the try block.
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ignored) {
								}
							}
							view.setDrawingCacheEnabled(false);
							file.delete();
							context.dispatchStatusEventAsync("screenfail",
									e.getMessage());
						}

					}
				};
				t.start();
				return null;
			} else if (type.equals("wexinShareIMG")) {
				String bmp_url = args[1].getAsString();
				// Only args[1] and args[5] are read, so the caller still has to pass six args or
				// the lookup throws.
				int scene = args[5].getAsInt();
				// Without a wexinid meta-data value initWexin returns false, and the share is
				// dropped after a log event.
				if (!this.initWexin())
					return null;
				wx.sendShareImg(bmp_url, scene);
				return null;
			} else if (type.equals("wexinShare")) {
				String bmp_url = args[1].getAsString();
				String url = args[2].getAsString();
				String description = args[3].getAsString();
				String title = args[4].getAsString();
				int scene = args[5].getAsInt();
				if (!this.initWexin())
					return null;
				wx.sendShare(url, title, description, bmp_url, scene);
				return null;
			} else if (type.equals("wexin")) {
				// The pending flag is cleared by back(), which the handler calls for both 操作
				// values used in the wexin flow.
				if (paying) {
					LogF("paying");
					return null;
				}
				if (!this.initWexin())
					return null;
				String paramStr = args[1].getAsString();
				wx.pay(paramStr);
				return null;
			} else if (type.equals("wexinH5")) {
				if (paying) {
					LogF("paying");
					return null;
				}

				// paying is raised before the page opens and stays raised until a message on the
				// shared handler reaches back().
				paying = true;
				// WebActivity reads a static handler, so it is pointed at this class's handler
				// before the activity starts.
				WebActivity.handler = MyFun.handler;
				String url = args[1].getAsString();
				Intent intent = new Intent();
				intent.setClass(context.getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				context.getActivity().startActivity(intent);
				return null;
			} else if (type.equals("openWeb")) {
				WebActivity.handler = MyFun.handler;
				String url = args[1].getAsString();
				Intent intent = new Intent();
				intent.setClass(context.getActivity(), WebActivity.class);
				intent.putExtra("url", url);
				// Unlike wexinH5, this launch adds an 操作 extra and leaves paying untouched.
				intent.putExtra("操作", "1");
				context.getActivity().startActivity(intent);
				return null;
			}

			else if (type.equals("heepay")) {

				if (paying) {
					LogF("paying");
					return null;
				}

				String 商户id = args[1].getAsString();
				String BillNo = args[2].getAsString();
				String tokenId = args[3].getAsString();
				// The values are joined as tokenId,商户id,BillNo,30; for example, args "7", "B", "T"
				// give "T,7,B,30".
				String paramStr = tokenId + "," + 商户id + "," + BillNo + ","
						+ "30";
				Intent intent = new Intent();
				intent.setClass(context.getActivity(), PayActivity.class);
				intent.putExtra("paramStr", paramStr);
				context.getActivity().startActivity(intent);
				return null;
			} else if (type.equals("pseudoID")) {
				return FREObject.newObject(UniqueIdentifier.getPseudoID());
			} else if (type.equals("os")) {
				// Returns a query-string fragment; for example, manufacturer X, model Y and
				// release 9 give "&m=X&os=Y&osversion=9".
				return FREObject.newObject("&m=" + android.os.Build.MANUFACTURER
						+ "&os=" + android.os.Build.MODEL + "&osversion="
						+ android.os.Build.VERSION.RELEASE);
			} else if (type.equals("cpu")) {
				return FREObject.newObject(Runtime.getRuntime()
						.availableProcessors());
			} else if (type.equals("orientation")) {
				// Landscape and portrait are switched to their sensor variants so the device can
				// flip within the same orientation. Other values are left as they are.
				if (context.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (context.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					context.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				return null;
			} else if (type.equals("reStart")) {
				Util.restartApp(mcontext.getActivity());
				return null;
			} else if (type.equals("alipay")) {
				if (paying) {
					LogF("paying");
					return null;
				}

				String 价格 = args[1].getAsString();
				String 描述 = args[2].getAsString();
				String 后台需要 = args[3].getAsString();
				String 回调地址 = args[4].getAsString();

				Intent intent = new Intent();
				intent.setClass(context.getActivity(), AliPayActivity.class);
				intent.putExtra("价格", 价格);
				intent.putExtra("描述", 描述);
				intent.putExtra("后台需要", 后台需要);
				intent.putExtra("回调地址", 回调地址);
				context.getActivity().startActivity(intent);
				return null;
			} else if (type.equals("模拟器")) {
				return FREObject.newObject(UniqueIdentifier.模拟器(
						mcontext.getActivity()).booleanValue());
			} else if (type.equals("电话")) {
				return FREObject.newObject(UniqueIdentifier
						.telephoneNumber(mcontext.getActivity()));
			} else if (type.equals("dialog")) {
				// With fewer than three args the message is only shown as a toast; otherwise
				// args[2] to args[4] must all exist.
				String message = args[1].getAsString();

				if (args.length < 3) {
					logT(message);
					return null;
				}

				String key_title = "大...大佬";
				String[] code_Positive = null;
				String[] code_Negative = null;
				// An empty title arg keeps the default title.
				if (!args[2].getAsString().equals("")) {
					key_title = args[2].getAsString();
				}
				if (!args[3].getAsString().equals("")) {
					// A button spec has the form label=code: the label becomes the button text and
					// the code goes through back() on click. For example, "OK=yes" shows OK and
					// sends yes, while "OK" alone sends OK.
					code_Positive = args[3].getAsString().split("=");
				}
				if (!args[4].getAsString().equals("")) {
					code_Negative = args[4].getAsString().split("=");
				}

				String code_Positive_Arg = "";
				if (code_Positive == null) {
					code_Positive_Arg = ""; // 自己的arg
				} else if (code_Positive.length > 1) {
					code_Positive_Arg = code_Positive[1]; // 自己的arg
				} else {
					code_Positive_Arg = code_Positive[0]; // 自己的arg
				}

				// String.split drops trailing empty strings, so "Cancel=" yields just ["Cancel"],
				// and that button then sends Cancel.
				String code_Negative_Arg = null;
				if (code_Negative == null) {
					code_Negative_Arg = null; // 自己的arg
				} else if (code_Negative.length > 1) {
					code_Negative_Arg = code_Negative[1]; // 自己的arg
				} else {
					code_Negative_Arg = code_Negative[0]; // 自己的arg
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						mcontext.getActivity());

				Drawable icon = Util.getIcon(mcontext.getActivity());
				builder.setIcon(icon);

				builder.setTitle(key_title);
				builder.setMessage(message);

				// 按钮1
				if (!TextUtils.isEmpty(code_Negative_Arg)) {
					final String code_Negative_final = code_Negative_Arg;
					builder.setNegativeButton(code_Negative[0],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									back(code_Negative_final);
								}
							});
				}

				// 按钮2
				final String code_Positive_final = code_Positive_Arg;
				// The positive button is added whenever args[3] is non-empty.
				if (code_Positive != null) {
					builder.setPositiveButton(code_Positive[0],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									back(code_Positive_final);
								}
							});
				}
				builder.show();

				return null;
			} else if (type.equals("update")) {
				String packageName = args[1].getAsString();
				String url = args[2].getAsString();
				OpenApp oa = new OpenApp(context.getActivity(), handler);
				oa.installAPK(packageName, url);
				return null;
			} else if (type.equals("memory")) {
				return FREObject.newObject(Util.getAvailMemory(mcontext
						.getActivity()));
			} else if (type.equals("channel")) {
				// For channel mrk the major version is appended; for example, versionName 3.2.1
				// gives mrk3. A version name without a dot makes substring throw, so the call
				// returns null.
				String channel = Util.getMetaData("channel", mcontext
						.getActivity());
				if (channel.equals("mrk")) {
					String versionName = Util.getVersionName(mcontext
							.getActivity());
					String majorVersion = versionName.substring(0, versionName
							.indexOf("."));
					channel += majorVersion;
				}
				return FREObject.newObject(channel);
			} else if (type.equals("metadata")) {
				String key = args[1].getAsString();
				return FREObject.newObject(Util.getMetaData(key, mcontext
						.getActivity()));
			}
			// unknown type
			LogF("type null");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds the SDK wrapper on first use and reuses it afterwards; when the wexinid meta-data is
	 * absent it sends a log event and returns false.
	 */
	private Boolean initWexin() {
		if (wx != null)
			return true;
		String APP_ID = Util.getMetaData("wexinid", mcontext.getActivity());
		if (APP_ID == null) {
			LogF("无wexinid");
			return false;
		}
		wx = new WexinSDK(mcontext.getActivity(), APP_ID, MyFun.handler);
		return true;
	}

	/**
	 * Held per instance, so each MyFun object builds its own WexinSDK.
	 */
	private WexinSDK wx;

	/**
	 * Writes to logcat and, once a context is known, also sends a log status event to the AIR
	 * side.
	 */
	public static void LogF(String str) {
		Log.v("MyFun LOG：", str);
		if (mcontext != null) {
			mcontext.dispatchStatusEventAsync("log", str);
		}
	}

	public static void log(String str) {
	}

	/**
	 * Relies on mcontext having been set by an earlier call().
	 */
	public static void logT(String str) {
		Toast.makeText(mcontext.getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asynchronous results end here: paying is cleared so a new payment can start, then a back
	 * status event carries str.
	 */
	public static void back(String str) {
		paying = false;
		if (mcontext != null) {
			mcontext.dispatchStatusEventAsync("back", str);
		}
	}

	/**
	 * When installAPP returns false the name is kept, so a later activityResult with the install
	 * code tries again.
	 */
	private static void installPackage() {
		if (TextUtils.isEmpty(openPackage)) {
			return;
		}
		if (OpenApp.installAPP(openPackage, mcontext.getActivity())) {
			openPackage = null;
		}
	}

	/**
	 * activity回调
	 * 
	 * @param requestCode
	 */
	public static void activityResult(int requestCode) {
		if (requestCode == installCode) {
			installPackage();
		}
	}

	/**
	 * 请求权限
	 * 
	 * @param toSettings
	 * @param key_title
	 * @param message
	 * @param key_negative_btn
	 * @param key_positive_btn
	 */
	private void permissionRequest(Boolean toSettings, String key_title,
			String message, String key_negative_btn, String key_positive_btn) {
		int targetSdkVersion = mcontext.getActivity().getApplicationInfo().targetSdkVersion;
		// Below Android 6.0 (M), or when targeting it, permissions are granted at install time, so
		// init completes at once.
		if (targetSdkVersion < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			back("inited");
			return;
		}

		// When all three permissions in DANGEROUS_PERMISSION are already granted, init finishes
		// with inited and nothing is shown.
		if (PackageManager.PERMISSION_GRANTED == ActivityCompat
				.checkSelfPermission(mcontext.getActivity(),
						Manifest.permission.READ_PHONE_STATE)
				&& PackageManager.PERMISSION_GRANTED == ActivityCompat
						.checkSelfPermission(mcontext.getActivity(),
								Manifest.permission.READ_EXTERNAL_STORAGE)
				&& PackageManager.PERMISSION_GRANTED == ActivityCompat
						.checkSelfPermission(mcontext.getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			back("inited");
			return;
		}

		Intent intent = new Intent();
		intent.setClass(mcontext.getActivity(), PermissionActivity.class);
		intent.putExtra("neenToSettingPermisson", toSettings);
		intent.putExtra("key_title", key_title);
		intent.putExtra("message", message);
		intent.putExtra("key_negative_btn", key_negative_btn);
		intent.putExtra("key_positive_btn", key_positive_btn);
		intent.putExtra("key_permission_array", DANGEROUS_PERMISSION);
		// PermissionActivity reads a static handler, so its messages reach the same routing as the
		// other helpers.
		PermissionActivity.handler = handler;
		mcontext.getActivity().startActivityForResult(intent, 4);
	}
}

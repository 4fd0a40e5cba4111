/*
 * Tests how PermissionActivity requests permissions and reports inited through its static handler.
 * Each test starts the activity with the permission list, a flag that offers settings, and a
 * title; deny answers the system request with one grant and one denial. When everything is already
 * granted, or when settings aren't offered, inited is reported right away. Otherwise a dialog
 * offers settings, and inited follows either the settings result or the negative button.
 */
package com.ixlaren.xumingyu.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Collects the back value of each message the activity sends.
	 */
	private final List<String> backs = new ArrayList<>();

	@Before
	public void listen() {
		// The handler is static, so it is set before the activity starts and cleared after each
		// test.
		PermissionActivity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				backs.add(msg.getData().getString("back"));
			}
		};
	}

	@After
	public void reset() {
		PermissionActivity.handler = null;
	}

	private static PermissionActivity start(boolean toSettings, String title) {
		// neenToSettingPermisson decides whether a denial leads to the settings dialog, and
		// key_title titles that dialog.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
				.putExtra("neenToSettingPermisson", toSettings)
				.putExtra("key_title", title)
				.putExtra("key_permission_array", PERMISSIONS);
		return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
	}

	private static void deny(PermissionActivity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Removes the next started-for-result entry so that later reads see only what the denial
		// starts.
		shadowOf(activity).getNextStartedActivityForResult();
		// The first permission is granted and the second denied, so not all are granted.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allGrantedReportsInitedAtOnce() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		PermissionActivity activity = start(true, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Everything is already granted, so no request is made.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(Arrays.asList("inited"), backs);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deniedWithoutSettingsReportsInited() {
		PermissionActivity activity = start(false, "t");
		deny(activity);
		// No dialog appears when settings aren't offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("inited"), backs);
	}

	@Test
	public void deniedShowsTheSettingsDialog() {
		PermissionActivity activity = start(true, "标题");
		deny(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("标题", shadowOf(dialog).getTitle().toString());
		assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Nothing is reported while the dialog waits.
		assertTrue(backs.isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// Returning from settings, here with result code 0, reports inited.
		shadowOf(activity).receiveResult(settings.intent, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("inited"), backs);
	}

	@Test
	public void negativeButtonReportsInited() {
		PermissionActivity activity = start(true, null);
		deny(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A null title falls back to 权限申请.
		assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("inited"), backs);
		assertTrue(activity.isFinishing());
	}
}

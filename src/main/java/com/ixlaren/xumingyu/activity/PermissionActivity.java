package com.ixlaren.xumingyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions in "key_permission_array" that are not granted yet, then reports
 * "back" = "inited" to the handler and closes. With "neenToSettingPermisson", a denial first
 * offers the app's settings page in a dialog with the given texts.
 */
public class PermissionActivity extends Activity {

    public static Handler handler;

    private static final int PERMISSION_CODE = 1;
    private static final int SETTINGS_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra("key_permission_array")) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            inited();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        if (denied && getIntent().getBooleanExtra("neenToSettingPermisson", false)) {
            showSettingsDialog();
        } else {
            inited();
        }
    }

    private void showSettingsDialog() {
        Intent intent = getIntent();
        new AlertDialog.Builder(this)
                .setTitle(text(intent.getStringExtra("key_title"), "权限申请"))
                .setMessage(text(intent.getStringExtra("message"), "请在设置中开启所需的权限"))
                .setCancelable(false)
                .setNegativeButton(text(intent.getStringExtra("key_negative_btn"), "取消"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inited();
                    }
                })
                .setPositiveButton(text(intent.getStringExtra("key_positive_btn"), "去设置"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())), SETTINGS_CODE);
                    }
                })
                .show();
    }

    private static String text(String given, String own) {
        return given == null ? own : given;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_CODE) {
            inited();
        }
    }

    private void inited() {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("back", "inited");
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        finish();
    }
}

/*
 * Opens an installed app by package name, or, when it is missing, downloads its APK into the app's
 * external Downloads folder as <package>.apk and installs it. downloading() shows a connecting
 * dialog and starts FileDownloader on a new thread. Progress messages come back through
 * downloadHandler: its first message swaps in a horizontal progress dialog, and its final one
 * installs the file and reports the outcome to the caller's Handler. packageName and packageUrl
 * are stored per call and read later by the download and install steps, so a second call during a
 * download replaces them.
 */
package com.ixlaren.xumingyu.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ixlaren.xumingyu.download.FileDownloader;

import java.io.File;

public class OpenApp {
    private String packageName;
    private String packageUrl;
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgressDialog = null;
    private ProgressDialog mConnectingDialog = null;
    private Drawable icon;

    public OpenApp(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        icon = Util.getIcon(mContext);
    }

    public void open(String packageName, String packageUrl) {
        this.packageName = packageName;
        this.packageUrl = packageUrl;

        if (Util.isInstalled(packageName, mContext)) {
            Util.openApk(packageName, mContext);
        } else {
            downloading();
        }
    }

    public void installAPK(String packageName, String packageUrl) {
        this.packageName = packageName;
        this.packageUrl = packageUrl;

        downloading();
    }

    private void downloading() {
        // A null or empty URL shows a notice dialog instead of downloading.
        if ( packageUrl != null && !packageUrl.equals("")) {
            if (!Util.isNetworkConnected(mContext)) {
                new AlertDialog.Builder(mContext).setTitle("没有可用网络").
                        setMessage("请检查网络").
                        setPositiveButton("确定", null).show();
            } else {

                final String newName = packageName + ".apk";
                // This path must match the one installAPP rebuilds from the package name, because
                // the installer finds the file only by that name.
                final File apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), newName);

                // Shown on the calling thread before the download thread starts, so the connecting
                // dialog stays up until the first progress message replaces it.
                CreatDialog(0,"");

                new Thread() {
                    @Override
                    public void run() {
                        new FileDownloader(packageUrl, apkFile, downloadHandler).download();
                    }
                }.start();
            }
        } else {
            new AlertDialog.Builder(mContext).
                setTitle("提示").
                    setMessage("未安装应用").
                    setPositiveButton("确定", null).
                    show();
        }
    }

    private void downloadOver() {
        if (installAPP(packageName, mContext)) {
            sendOver(FileDownloader.result_success);
        } else {
            sendOver(FileDownloader.result_fail);
        }
    }

    /**
     * Static, so it can install from the package name alone. It returns false when no file exists
     * yet, and otherwise returns the result of Util.installAPK.
     */
    public static boolean installAPP(String packagename, Context context) {
        String newName = packagename + ".apk";
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), newName);
        if (apkFile.exists()) {
            return Util.installAPK(apkFile, context);
        } else {
            return false;
        }
    }

    /**
     * The Bundle carries the keys "操作", "result" and "downName". Nothing is sent when no Handler
     * was given.
     */
    private void sendOver(int result) {
        if (mHandler != null) {
            Bundle data = new Bundle();
            data.putString("操作", "下载");
            data.putInt("result", result);
            data.putString("downName", packageName);
            Message msg = new Message();
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the object is being constructed. It is
     * therefore tied to that thread's Looper, and dialog updates run there rather than on the
     * download thread.
     */
    Handler downloadHandler = new Handler()  //下载进度回调
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            int totalLength =bundle.getInt("totalLength");
            int fileSize=bundle.getInt("fileSize");

            // The first message creates the progress dialog with fileSize as its maximum, and
            // creating it also dismisses the connecting dialog.
            if(mProgressDialog==null)
            {
                CreatDialog(1, fileSize + "");
            }
            mProgressDialog.setProgress(totalLength);

            // Completion is detected by exact equality, for example totalLength 5120 of fileSize
            // 5120. The dialog field is cleared before installing, so a later download builds a
            // fresh dialog.
            if(totalLength==fileSize)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;

                downloadOver();
            }
        }
    };

    /**
     * id 0 builds the connecting dialog and id 1 the progress dialog, whose message must parse as
     * an int maximum. id 2 builds a confirmation whose positive button calls downloading() again
     * with the stored package fields.
     */
    public void CreatDialog(int id, String message) {
        switch (id) {

            case 0:
                mConnectingDialog = new ProgressDialog(mContext);
                mConnectingDialog.setTitle("建立连接！请不要退出");
                mConnectingDialog.setMessage("正在连接");
                mConnectingDialog.setCancelable(false);
                if (icon != null)
                    mConnectingDialog.setIcon(icon);
                mConnectingDialog.show();
                break;
            case 1:
                cleanConnectingDialog();

                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("下载中！请不要退出");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(Integer.parseInt(message));
                mProgressDialog.setCancelable(false);
                if (icon != null)
                    mProgressDialog.setIcon(icon);
                mProgressDialog.show();
                break;
            case 2:
                try{
                    new AlertDialog.Builder(mContext).setTitle("未安装应用(确定进行下载)").
                            setMessage(message).
                            setCancelable(false)

                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    downloading();
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                break;

        }
    }

    private void cleanConnectingDialog() {
        if (mConnectingDialog != null) {
            mConnectingDialog.dismiss();
            mConnectingDialog = null;
        }
    }
}

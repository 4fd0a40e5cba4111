package com.ixlaren.xumingyu.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a file, reporting each step to the handler with "totalLength" (bytes
 * written so far) and "fileSize" (the whole); the last message has the two equal.
 */
public class FileDownloader {
    public static int result_success = 1;
    public static int result_fail = 0;

    private String url;
    private File file;
    private Handler handler;

    public FileDownloader(String url, File file, Handler handler) {
        this.url = url;
        this.file = file;
        this.handler = handler;
    }

    public void download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("FileDownloader", "download " + url + ": HTTP " + conn.getResponseCode());
                return;
            }
            int fileSize = conn.getContentLength();
            int totalLength = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    totalLength += len;
                    if (totalLength != fileSize) {
                        sendProgress(totalLength, fileSize);
                    }
                }
            }
            // The last message is sent once the file is closed, ready to install.
            sendProgress(totalLength, fileSize);
        } catch (Exception e) {
            Log.e("FileDownloader", "download " + url, e);
            file.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendProgress(int totalLength, int fileSize) {
        Bundle data = new Bundle();
        data.putInt("totalLength", totalLength);
        data.putInt("fileSize", fileSize);
        Message msg = new Message();
        msg.setData(data);
        handler.sendMessage(msg);
    }
}

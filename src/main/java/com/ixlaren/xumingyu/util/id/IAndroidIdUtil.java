/*
 * Reads the device's ANDROID_ID from secure settings.
 */
package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.provider.Settings;

public class IAndroidIdUtil {
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Any exception from the lookup yields null instead of propagating.
            return null;
        }
    }
}

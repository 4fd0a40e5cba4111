/*
 * Guesses whether the app runs on an emulator by matching the Build fingerprint, model,
 * manufacturer, hardware, product, brand and device strings against known emulator markers.
 */
package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.os.Build;

/**
 * Tells from the build's fields whether the app may be running on an emulator.
 */
public class EmuCheckUtil {
    public static Boolean mayOnEmulator(Context context) {
        // Any single match yields true, except brand and device, which count only when both start
        // with generic.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}

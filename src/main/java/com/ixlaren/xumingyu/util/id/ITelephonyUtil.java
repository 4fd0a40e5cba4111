package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class ITelephonyUtil {
    /**
     * The device id of the second SIM slot; null when it can't be read.
     */
    public static String getDeviceId(Context context) {
        try {
            // Slot index 1. A single-SIM device or a missing permission ends here as null, never
            // as an exception.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device's serial number; null when it can't be read.
     */
    public static String getSerialNumber(Context context) {
        try {
            // Without READ_PHONE_STATE this throws a SecurityException, which the catch turns into
            // null.
            return Build.getSerial();
        } catch (Exception e) {
            return null;
        }
    }
}

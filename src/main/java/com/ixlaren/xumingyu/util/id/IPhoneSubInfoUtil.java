package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IPhoneSubInfoUtil {
    /**
     * The device id of the first SIM slot; null when it can't be read.
     */
    public static String getDeviceId(Context context) {
        try {
            // Slot index 0. Without READ_PHONE_STATE this throws a SecurityException, and the
            // catch turns that into null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(0);
        } catch (Exception e) {
            return null;
        }
    }
}

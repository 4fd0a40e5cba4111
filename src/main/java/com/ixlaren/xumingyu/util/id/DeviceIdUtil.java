/*
 * Looks up a device id by trying a fixed chain of sources and keeps the first non-empty answer. An
 * id made only of zeros is treated as a sign of an emulator. isEmulatorFromDeviceId runs the full
 * lookup again on each call.
 */
package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIdUtil {
    /**
     * The order is level 2, then 1, then 0, with each level asking IPhoneSubInfoUtil before
     * ITelephonyUtil. TelephonyManager.getDeviceId is the last resort, and its result is returned
     * even when it is empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = IPhoneSubInfoUtil.getDeviceIdLevel2(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ITelephonyUtil.getDeviceIdLevel2(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = IPhoneSubInfoUtil.getDeviceIdLevel1(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = ITelephonyUtil.getDeviceIdLevel1(context);
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = IPhoneSubInfoUtil.getDeviceIdLevel0(context);
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = ITelephonyUtil.getDeviceIdLevel0(context);
                            if (TextUtils.isEmpty(deviceId)) {
                                TelephonyManager telephonyManager = (TelephonyManager)
                                        context.getSystemService(Context.TELEPHONY_SERVICE);
                                deviceId = telephonyManager.getDeviceId();
                            }
                        }
                    }
                }
            }
        }
        return deviceId;
    }

    public static boolean isEmulatorFromDeviceId(Context context) {
        return isAllZero(getDeviceId(context));
    }

    /**
     * True only for a non-empty string of zeros: "000000" gives true, "0001" gives false, and null
     * or "" give false.
     */
    private static boolean isAllZero(@NonNull String content) {
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i < content.length(); i++) {
                if (content.charAt(i) != '0') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}

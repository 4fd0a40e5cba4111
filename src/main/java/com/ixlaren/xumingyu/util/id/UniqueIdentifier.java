/*
 * Gathers several device and subscriber identifiers plus a stored random UUID, and joins them into
 * one tagged identifier string, logging each value on the way. uniqueId reads the phone-state
 * values first, then the helper-based ids, then builds the string. getUUID keeps its UUID in a
 * file through Util, so the same value comes back across calls while that file survives.
 * getPseudoID builds a separate id from build properties alone, without a Context.
 */
package com.ixlaren.xumingyu.util.id;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlaren.xumingyu.util.Util;

import java.util.UUID;

public class UniqueIdentifier {
    /**
     * Delegates to EmuCheckUtil; uniqueId only logs this result and does not put it into the
     * identifier.
     */
    public static Boolean 模拟器(Context context){
        return EmuCheckUtil.mayOnEmulator(context);
    }

    /**
     * Returns null when reading the line number throws, for example without the needed permission,
     * and also when the platform reports no number.
     */
    public static String telephoneNumber(Context context) {
        TelephonyManager telephonyMgr= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1=null;
        try {
            line1 = telephonyMgr.getLine1Number();
        } catch (Exception e) {
        }
        return line1;
    }

    public static String uniqueId(Context context) {

        TelephonyManager telephonyMgr= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String uniqueId = null;
        String imsi = null;
        String imei1 = null;
        String imei2 = null;
        String serial=null;
        String androidId = null;
        String line1=null;
        // getUUID runs before the telephony reads, so the UUID file is created even if every other
        // lookup fails.
        String uuid= getUUID(context);
        // The subscriber id and number need the phone-state permission; the lookups after them
        // have a try of their own, so they are read either way.
        try {
            imsi = telephonyMgr.getSubscriberId();
            line1 = telephonyMgr.getLine1Number();
        } catch (Exception e) {
        }
        // One try covers all four lookups, so the first one that throws leaves the rest null, and
        // the emulator log line is skipped as well.
        try {
            serial = ITelephonyUtil.getSerialNumber(context);
            imei1 = IPhoneSubInfoUtil.getDeviceId(context);
            imei2 = ITelephonyUtil.getDeviceId(context);
            androidId=IAndroidIdUtil.getAndroidId(context);
            Log.v("unique", "模拟器:"+模拟器(context));
        } catch (Exception e) {
        }
        Log.v("unique", "imei1:"+imei1);
        Log.v("unique", "imei2:"+imei2);
        Log.v("unique", "imsi:"+imsi);
        Log.v("unique", "androidId:"+androidId);
        Log.v("unique", "serial:"+serial);
        Log.v("unique", "uuid:"+uuid);
        Log.v("unique", "line1:"+line1);
        Boolean 匹配式 = true;
        int emu = 0;

        // Each non-empty value is appended as name:value, and from imsi on a '#' goes before a
        // field when something precedes it. imei1 and imei2 are joined with no separator, and
        // imei2 is left out when it equals imei1. With imei1 "A", imei2 "A", imsi "B" and uuid
        // "U", the result is "imei1:A#imsi:B#uuid:U". When nothing is found, the result is the
        // empty string, not null.
        if (匹配式) {
            uniqueId = "";
            if (!TextUtils.isEmpty(imei1)) {
                uniqueId += "imei1:" + imei1;
            }
            if (!TextUtils.isEmpty(imei2)&& !imei2.equals(imei1)) {
                uniqueId += "imei2:" + imei2;
            }
            if (!TextUtils.isEmpty(imsi)) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueId += "#";
                }
                uniqueId += "imsi:" + imsi;
            }
            if (!TextUtils.isEmpty(androidId)) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueId += "#";
                }
                uniqueId += "androidId:" + androidId;
            }
            if (!TextUtils.isEmpty(serial)) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueId += "#";
                }
                uniqueId += "serial:" + serial;
            }
            if (!TextUtils.isEmpty(uuid)) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueId += "#";
                }
                uniqueId += "uuid:" + uuid;
            }
        }
        else
        {
            if (emu == 0 && !TextUtils.isEmpty(imei1)) {
                uniqueId = imei1;
            }
            if (uniqueId == null && !TextUtils.isEmpty(imei2)) {
                uniqueId = imei2;
            }
            if (uniqueId == null && !TextUtils.isEmpty(imsi)) {
                uniqueId = imsi;
            }
            if (uniqueId == null && !TextUtils.isEmpty(androidId)) {
                uniqueId = androidId;
            }
            if (uniqueId == null && !TextUtils.isEmpty(serial)) {
                uniqueId = serial;
            }
            if (uniqueId == null && !TextUtils.isEmpty(uuid))
                uniqueId = uuid;
        }

        return uniqueId;
    }
    public static String getPseudoID()
    {
        // Appends the last decimal digit of each of the thirteen property lengths as text rather
        // than summing them, because the leading "" turns every + into a string join. A BOARD of
        // length 12 contributes "2".
        String m_szDevIDShort = "" + 	Build.BOARD.length() % 10+ Build.BRAND.length() % 10 +

                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +

                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +

                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +

                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +

                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +

                Build.USER.length() % 10 ;

        String serial = null;

        try
        {

            // Read through reflection; any failure, including a null field value, falls to the
            // catch and gives the literal prefix "serial".
            serial = Build.class.getField("SERIAL").get(null).toString();

            return serial+":"+m_szDevIDShort;
        } catch (Exception exception){
            serial = "serial";
            return serial+":"+m_szDevIDShort;
        }
    }
    /**
     * Returns a UUID kept in a file under external storage, creating and saving one on first use;
     * null when storage is not mounted, saving fails or the stored text is no UUID.
     */
    static String getUUID(Context context) {

        UUID uuid=null;
        String result=null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String _path = "/Android/data/";
            String fileName = _path+".system_data";

            String storedUuid= Util.readTextFromSD(fileName,context);

            if(storedUuid!=null)
            {
                // Stored text that is not a valid UUID gives null, as a failed save does.
                try {
                    uuid=UUID.fromString(storedUuid);
                } catch (IllegalArgumentException e) {
                    return result;
                }
            }
            else
            {
                uuid=UUID.randomUUID();
                if(!Util.saveTextToSD(fileName, uuid.toString(), context))
                    return result;
            }


            // Going through UUID gives the canonical lowercase form even when the stored text
            // differs in case.
            result=uuid.toString();
        }
        return result;

    }
}

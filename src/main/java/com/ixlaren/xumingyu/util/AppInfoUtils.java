/*
 * Looks up the signing certificates of an installed package through PackageManager and hashes the
 * first one with Md5.getMessageDigest. An unknown package yields null rather than an exception.
 */
package com.ixlaren.xumingyu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class AppInfoUtils {
    public static String getSign(Context context,String packName){
        Signature[] signs = getSignatures(context, packName);

        // Covers both a package that was not found, where sigs stayed null, and one that reports
        // no signatures.
        if(signs == null || signs.length == 0)
            return null;

        // Only the first signature is hashed, and any others are ignored.
        return Md5.getMessageDigest(signs[0].toByteArray());
    }

    public static Signature[] getSignatures(Context context,String packName){
        Signature[] sigs = null;
        try {
            PackageInfo pis = context.getPackageManager().getPackageInfo(packName, PackageManager.GET_SIGNATURES);
            sigs = pis.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sigs;
    }
}

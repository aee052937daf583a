// Stand-in for the market SDK (com.market.sdk), which can't be had here: facts about the device.
package com.market.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Client {

    /** Lower-case hex MD5 of the device IMEI; empty when there is none or it is not permitted. */
    public static String getImeiMd5() {
        try {
            TelephonyManager tm = (TelephonyManager) AppGlobal.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei == null || imei.isEmpty()) {
                return "";
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imei.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }
}

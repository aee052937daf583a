// Stand-in for the market SDK (com.market.sdk), which can't be had here: signs store links.
package com.market.sdk.silentupdate;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SigGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh random nonce, in hex so that it can be joined into a link unencoded. */
    public static String generateNonce() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    /** HMAC-SHA256, keyed with appKey, over nonce, appId, packageName and ref; in hex. */
    public static String getSignatureString(String nonce, String appId, String packageName, String ref, String appKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
        String data = "nonce=" + nonce + "&appClientId=" + appId + "&id=" + packageName + "&ref=" + ref;
        return String.format("%064x", new BigInteger(1, mac.doFinal(data.getBytes("UTF-8"))));
    }
}

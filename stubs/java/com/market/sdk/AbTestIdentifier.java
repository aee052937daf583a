// Stand-in for the market SDK (com.market.sdk), which can't be had here: the identifier sent with
// an update check, which the server's permit list is matched against.
package com.market.sdk;

public enum AbTestIdentifier {
    IMEI_MD5,
    ANDROID_ID
}

// Stand-in for the market SDK (com.market.sdk), which can't be had here: the update server's answer.
package com.market.sdk;

public class UpdateResponse {
    public int versionCode;
    public String versionName;
    public String updateLog;
}

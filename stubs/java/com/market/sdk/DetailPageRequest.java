// Stand-in for the market SDK (com.market.sdk), which can't be had here: builds a store page link.
package com.market.sdk;

import android.net.Uri;

public class DetailPageRequest {

    public enum PageType {
        CARD("mimarket://details/detailcard"),
        DETAILS("mimarket://details"),
        CARD_MINI("mimarket://details/detailmini");

        final String link;

        PageType(String link) {
            this.link = link;
        }
    }

    private final Uri.Builder builder;

    /** A request for a whole link, sent as it is. */
    public DetailPageRequest(String link) {
        builder = Uri.parse(link).buildUpon();
    }

    public DetailPageRequest(PageType type) {
        this(type.link);
    }

    public void setRef(String ref) {
        appendParam("ref", ref);
    }

    public void setPackageName(String packageName) {
        appendParam("id", packageName);
    }

    /** Adds a parameter, encoded. */
    public void appendParam(String key, String value) {
        builder.appendQueryParameter(key, value);
    }

    public void enableAutoDownload(String appClientId, String appSignature, String nonce, boolean launchWhenInstalled) {
        appendParam("startDownload", "true");
        appendParam("appClientId", appClientId);
        appendParam("appSignature", appSignature);
        appendParam("nonce", nonce);
        appendParam("launchWhenInstalled", String.valueOf(launchWhenInstalled));
    }

    /** Where the store goes back to when its page is left. */
    public void setBackUrl(String backUrl) {
        appendParam("backUrl", backUrl);
    }

    Uri getUri() {
        return builder.build();
    }
}

// Stand-in for the market SDK (com.market.sdk), which can't be had here: the update servers, each
// an address on this machine where stubs/server/UpdateServer.java can run.
package com.market.sdk;

public enum ServerType {
    STAGING("http://localhost:18081"),
    PREVIEW("http://localhost:18082"),
    PRODUCT("http://localhost:18080");

    final String host;

    ServerType(String host) {
        this.host = host;
    }
}

// Stand-in for the Freshchat support chat SDK: the app id, key and domain given to Freshchat.init.
package com.freshchat.consumer.sdk;

/** Account settings of the chat. */
public class FreshchatConfig {
    private final String appId;
    private final String appKey;
    private String domain;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public FreshchatConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDomain() {
        return domain;
    }
}

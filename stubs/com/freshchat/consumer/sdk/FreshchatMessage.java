// Stand-in for the Freshchat support chat SDK: a message to send to support.
package com.freshchat.consumer.sdk;

public class FreshchatMessage {
    private String tag, message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}

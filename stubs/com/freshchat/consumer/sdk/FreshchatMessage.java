// Stand-in for the Freshchat support chat SDK: a message the app sends into the support conversation.
package com.freshchat.consumer.sdk;

/** A tag (the conversation topic) and the text. */
public class FreshchatMessage {
    private String tag;
    private String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }
}

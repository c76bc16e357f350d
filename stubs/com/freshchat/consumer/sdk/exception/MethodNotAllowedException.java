// Stand-in for the Freshchat support chat SDK: thrown when a user call is not allowed in the SDK's state.
package com.freshchat.consumer.sdk.exception;

/** E.g. identifying or setting a user before init. */
public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}

// Stand-in for the Freshchat support chat SDK: thrown when a user call is not allowed before init.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}

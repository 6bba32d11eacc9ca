/*
 * Unchecked, so MessageHandler's catch of HybridException lets it through.
 */
package com.lansabex.message.exception;

/**
 * A web message type that cannot be used (null or empty).
 */
public class WebMessageTypeException extends RuntimeException {

    public WebMessageTypeException(String message) {
        super(message);
    }
}

/*
 * A HybridException, so MessageHandler logs it and reports the message as unhandled.
 */
package com.lansabex.message.processor;

import com.lansabex.message.exception.HybridException;

/**
 * The message's handler failed.
 */
public class HandlerException extends HybridException {

    public HandlerException(String message) {
        super(message);
    }
}

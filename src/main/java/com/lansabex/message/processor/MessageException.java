/*
 * Extends HybridException; MessageHandler catches it with the others and returns false.
 */
package com.lansabex.message.processor;

import com.lansabex.message.exception.HybridException;

/**
 * The message itself cannot be processed.
 */
public class MessageException extends HybridException {

    public MessageException(String message) {
        super(message);
    }
}

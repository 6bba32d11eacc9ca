/*
 * Thrown by WebMessageDefaults.process when send has not left a message thread in place.
 */
package com.lansabex.message.processor;

import com.lansabex.message.exception.HybridException;

/**
 * The bridge cannot process the message (no message thread to hand it to).
 */
public class ProcessException extends HybridException {

    public ProcessException(String message) {
        super(message);
    }
}

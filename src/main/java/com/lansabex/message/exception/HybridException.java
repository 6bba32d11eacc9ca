/*
 * Checked base of HandlerException, MessageException and ProcessException, so one catch covers all
 * three.
 */
package com.lansabex.message.exception;

/**
 * Checked failure of the hybrid message bridge.
 */
public class HybridException extends Exception {

    public HybridException(String message) {
        super(message);
    }
}

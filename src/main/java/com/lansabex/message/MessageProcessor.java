/*
 * Contract for routing a WebMessage. process returns a boolean and may throw ProcessException,
 * MessageException or HandlerException, which callers must handle.
 */
package com.lansabex.message;

import com.lansabex.message.processor.HandlerException;
import com.lansabex.message.processor.MessageException;
import com.lansabex.message.processor.ProcessException;

public interface MessageProcessor {
    /**
     * 消息分发
     */
    public boolean process(final WebMessage webMessage)
            throws ProcessException, MessageException, HandlerException;
}

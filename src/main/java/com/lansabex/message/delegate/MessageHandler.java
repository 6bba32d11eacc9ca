/*
 * Runs dispatch for each message and turns any checked HybridException into a log line and a false
 * result.
 */
package com.lansabex.message.delegate;

import com.lansabex.message.HybridLog;
import com.lansabex.message.HybridMessageThread;
import com.lansabex.message.WebMessage;
import com.lansabex.message.exception.HybridException;

/**
 * The app's message thread: every message goes through the dispatch of HybridMessageThread.
 */
public class MessageHandler extends HybridMessageThread {

    @Override
    public boolean handleMessage(WebMessage message) {
        try {
            return dispatch(message);
        } catch (HybridException e) {
            // Unchecked exceptions such as WebMessageTypeException are not caught here and reach
            // the caller.
            HybridLog.error(tag, "[HybridMessage native] " + e.getMessage());
            return false;
        }
    }
}

/*
 * A singleton bridge: send swaps in a newly created message thread, and process forwards each
 * message to the current one. Both read and write that thread under the instance lock, but process
 * calls handleMessage only after leaving the lock.
 */
package com.lansabex.message;

import com.lansabex.message.processor.ProcessException;

/**
 * The default bridge: runs the message thread that the config sent to it names and hands every
 * processed message to that thread.
 */
public final class WebMessageDefaults extends WebMessageBridge {

    public static final WebMessageDefaults INSTANCE = new WebMessageDefaults();

    private static final String TAG = WebMessageDefaults.class.getSimpleName();

    private HybridMessageThread messageThread;

    private WebMessageDefaults() {
    }

    @Override
    public synchronized void send(HybridConfig config) {
        // Cleared first, so after a failed send process throws ProcessException rather than
        // reaching an earlier thread.
        messageThread = null;
        Class<? extends HybridMessageThread> clazz = config.getMessageHandlerClass();
        if (clazz == null) {
            HybridLog.error(TAG, "[HybridMessage native] no message thread class");
            return;
        }
        try {
            // Needs a no-argument constructor the caller can access; the thread is started only
            // once it exists.
            messageThread = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            HybridLog.error(TAG, "[HybridMessage native] cannot create " + clazz.getName() + ": " + e);
            return;
        }
        messageThread.start();
    }

    @Override
    public boolean process(WebMessage webMessage) throws ProcessException {
        HybridMessageThread thread;
        synchronized (this) {
            // The lock covers only this read, so a slow handleMessage never blocks send.
            thread = messageThread;
        }
        if (thread == null) {
            throw new ProcessException("no message thread configured");
        }
        return thread.handleMessage(webMessage);
    }

    /**
     * Handling of a message that no handler of the app took: it is logged and counts as handled.
     */
    public static boolean handleDefault(WebMessage webMessage) {
        HybridMessage header = webMessage.getHeader();
        HybridLog.info(TAG, "[HybridMessage native] " + header.getType() + " message "
                + header.getMessageId() + " from " + header.getFrom() + ": " + webMessage.getBody().getData());
        // Always true, so a message no handler took is never reported as a failure.
        return true;
    }
}

/*
 * Base thread for native web-message handlers: subclasses implement handleMessage, and dispatch
 * passes a message to the WebMessageDefaults fallback. start and run only add log lines.
 */
package com.lansabex.message;

import com.lansabex.message.exception.HybridException;

/**
 * 消息处理线程抽象类
 */
public abstract class HybridMessageThread extends Thread {
    protected String tag = HybridMessageThread.class.getSimpleName();

    /**
     * Web消息处理
     */
    public abstract boolean handleMessage(WebMessage message);

    /**
     * 消息分发
     */
    protected boolean dispatch(WebMessage webMessage) throws HybridException {
        return WebMessageDefaults.handleDefault(webMessage);
    }

    /**
     * 线程开启
     */
    @Override
    public synchronized void start() {
        // The log line is written after the thread starts, so it can appear after the new thread
        // is already running.
        super.start();
        HybridLog.info(tag, "[HybridMessage native] start");
    }

    @Override
    public void run() {
        // With no Runnable target, Thread.run does nothing.
        super.run();
        HybridLog.info(tag, "[HybridMessage native] run");
    }
}

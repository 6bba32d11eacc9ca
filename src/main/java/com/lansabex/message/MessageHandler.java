/*
 * Base for handlers that return a boolean result for a WebMessage.
 */
package com.lansabex.message;

/**
 * 消息处理器抽象类
 */
public abstract class MessageHandler {
    public abstract boolean handle(WebMessage webMessage);
}

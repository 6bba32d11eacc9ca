package com.lansabex.message;

public abstract class WebMessageBridge implements MessageProcessor{
	/**
	 * Get the default web message bridge
	 * @return
	 */
	public static final WebMessageBridge getDefault() {
		// Hands back whatever WebMessageDefaults.INSTANCE holds rather than creating a bridge.
		return WebMessageDefaults.INSTANCE;
	}
	
	/**
	 * send message to config
	 */
	public abstract void send(HybridConfig config);
	
	/**
	 * web message filter test
	 */
	public interface MessageFilter {
		boolean test(WebMessage message);
	}
}

package com.lansabex.message;

/**
 * Callback that receives a message string
 */
public interface MessageCallback {
	/**
	 * The message arrives as a plain string; any parsing is left to the implementation.
	 */
	public void onMessage(String msg);
}

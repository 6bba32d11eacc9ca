package com.lansabex.message;

/**
 * Hybrid WebChromeClient 占位接口，具体WebChromeClient由android实现
 */
public interface ChromeClient {
}

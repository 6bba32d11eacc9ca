package com.lansabex.message.delegate;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient for the hybrid pages (the platform's default behaviour).
 */
public class ChromeClient extends WebChromeClient implements com.lansabex.message.ChromeClient {
}

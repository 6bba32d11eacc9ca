/*
 * Covers the hybrid message layer: the message thread that application start launches, seen
 * through ShadowLog; parsing a JSON message into header, URI and body; handing it to the default
 * bridge; and the failures for an empty type and for a bridge sent an empty config. Variants of
 * one message are made by string replacement.
 */
package com.lansabex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.lansabex.message.exception.WebMessageTypeException;
import com.lansabex.message.processor.ProcessException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebMessageBridgeTest {

    /**
     * One full message with a header (id, sender, type "native", and a URI with query pairs k=v
     * and n=2) and a body. The other tests edit it by exact substring replacement, so its spelling
     * must stay as is.
     */
    private static final String MESSAGE = "{\"header\":{\"messageId\":\"m1\",\"from\":\"web\",\"type\":\"native\","
            + "\"uri\":{\"scheme\":\"https\",\"host\":\"localhost\",\"port\":8443,\"path\":\"app/page\","
            + "\"query\":{\"k\":\"v\",\"n\":\"2\"}}},\"body\":{\"data\":\"hello\"}}";

    private static boolean logged(String tag, String text) {
        // A substring match over every log item of the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startHandsAppConfigToBridgeAndRunsItsThread() throws InterruptedException {
        // The start line is logged before the test begins, but the run line comes from the thread,
        // so it is polled for up to 100 × 10 ms.
        assertTrue(logged("HybridMessageThread", "[HybridMessage native] start"));
        for (int i = 0; i < 100 && !logged("HybridMessageThread", "[HybridMessage native] run"); i++) {
            Thread.sleep(10);
        }
        assertTrue(logged("HybridMessageThread", "[HybridMessage native] run"));
    }

    @Test
    public void messageIsParsedAndHandledByAppThread() throws Exception {
        WebMessage message = WebMessage.parse(MESSAGE);
        HybridMessage header = message.getHeader();
        assertEquals("m1", header.getMessageId());
        assertEquals("web", header.getFrom());
        assertEquals(WebMessageType.NATIVE, header.getType());
        WebUri uri = header.getUri();
        // toUriString inserts "/" before the path "app/page" and leaves out the query, while
        // getQuery joins the pairs with "&" in their given order.
        assertEquals("https://localhost:8443/app/page", WebUri.WebUriFactory.toUriString(uri));
        assertEquals("k=v&n=2", uri.getQuery());
        assertEquals("hello", message.getBody().getData());

        assertTrue(WebMessageBridge.getDefault().process(message));
        // The app's handler logs the id, sender and body data of each message it handles.
        assertTrue(logged("WebMessageDefaults", "message m1 from web: hello"));

        JsonObject json = header.toJson();
        assertEquals("m1", json.get("messageId").getAsString());
        assertEquals("native", json.get("type").getAsString());
        assertEquals("web", json.get("from").getAsString());
        // In the header's JSON, "uri" holds only the query string, and it is JSON null when the
        // message was built without a URI.
        assertEquals("k=v&n=2", json.get("uri").getAsString());
        assertTrue(new HybridMessage.HybridMessageBuilder("m2").build().toJson().get("uri").isJsonNull());
    }

    @Test
    public void emptyTypeIsRefusedAndQueryIsOptional() {
        try {
            // An empty type string is refused with WebMessageTypeException.
            WebMessage.parse(MESSAGE.replace("\"native\"", "\"\""));
            fail();
        } catch (WebMessageTypeException expected) {
        }
        // Without the query object the URI still parses, with a null query and the path unchanged.
        WebUri uri = WebMessage.parse(MESSAGE.replace(",\"query\":{\"k\":\"v\",\"n\":\"2\"}", ""))
                .getHeader().getUri();
        assertNull(uri.getQuery());
        assertEquals("app/page", uri.getPath());
    }

    @Test
    public void bridgeWithoutMessageThreadRefusesMessages() {
        // Sending a config built with no settings to the default bridge makes the next process
        // call throw ProcessException; any other exception fails the test.
        WebMessageBridge.getDefault().send(new HybridConfig.ConfigBuilder().build());
        try {
            WebMessageBridge.getDefault().process(WebMessage.parse(MESSAGE));
            fail();
        } catch (ProcessException expected) {
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

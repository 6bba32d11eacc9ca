/*
 * Holds a parsed header and body; parse hands the same JSON text to both builders, and each reads
 * its own part.
 */
package com.lansabex.message;

/**
 * A web message: a HybridMessage header and a DataMessage body, both read from one JSON text
 * {"header":{...},"body":{"data":...}}.
 */
public class WebMessage {
    private final HybridMessage header;
    private final DataMessage body;

    public WebMessage(HybridMessage header, DataMessage body) {
        this.header = header;
        this.body = body;
    }

    public HybridMessage getHeader() {
        return header;
    }

    public DataMessage getBody() {
        return body;
    }

    public static WebMessage parse(String json) {
        // The text is parsed twice, once by each builder, and anything either builder throws
        // reaches the caller.
        HybridMessage header = HybridMessage.HybridMessageBuilder.parse(json).build();
        DataMessage body = DataMessage.DataMessageBuilder.parse(json).build();
        return new WebMessage(header, body);
    }
}

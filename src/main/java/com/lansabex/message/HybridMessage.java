/*
 * Models the header of a hybrid web message: its id, type, sender and target uri.
 * HybridMessageBuilder.parse reads these from the header object of a JSON envelope, and build
 * copies them into a message that has no setters. toJson flattens them back into one object, with
 * the type as the WebMessageType string and the uri as the WebUri query.
 */
package com.lansabex.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class HybridMessage {
    /**
     * 消息ID
     */
    private String messageId;
    /**
     * 消息类型
     */
    private WebMessageType type = WebMessageType.UNKNOWN;

    /**
     * 消息来源
     */
    private String from;

    /**
     * 消息执行Uri
     */
    private WebUri uri;


    private HybridMessage(String messageId) {
        this.messageId = messageId;
    }


    public String getMessageId() {
        return messageId;
    }

    public WebMessageType getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }


    public WebUri getUri() {
        return uri;
    }


    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageId", getMessageId());
        jsonObject.addProperty("type", getType().getType());
        jsonObject.addProperty("from", getFrom());
        // A uri that could not be parsed, or was never set, is written as null.
        jsonObject.addProperty("uri", getUri() == null ? null : getUri().getQuery());

        return jsonObject;
    }

    public static class HybridMessageBuilder {
        private String messageId;
        /**
         * Unless setType is called, a message keeps WebMessageType.UNKNOWN rather than null, so
         * toJson can always read the type.
         */
        private WebMessageType type = WebMessageType.UNKNOWN;
        private String from;
        private WebUri uri;

        public HybridMessageBuilder(String messageId) {
            this.messageId = messageId;
        }

        public static HybridMessageBuilder parse(String json) {
            JsonObject header = new Gson().fromJson(json, JsonObject.class)
                    .getAsJsonObject("header");

            // messageId, from, type and uri are all required: a missing key makes get return null
            // and the next call throw, so a partial header fails the whole parse.
            String messageId = header.get("messageId").getAsString();
            String from = header.get("from").getAsString();
            String type = header.get("type").getAsString();

            // The uri member must be a JSON object, and WebUriFactory turns it into a WebUri.
            WebUri webUri = WebUri.WebUriFactory.fromJson(header.get("uri").getAsJsonObject());

            return new HybridMessageBuilder(messageId)
                    .setFrom(from)
                    .setType(new WebMessageType(type))
                    .setUri(webUri);
        }

        public HybridMessageBuilder setType(WebMessageType type) {
            this.type = type;
            return this;
        }

        public HybridMessageBuilder setFrom(String from) {
            this.from = from;
            return this;
        }

        public HybridMessageBuilder setUri(WebUri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * Each build returns a new message holding the builder's current values, so one builder
         * can produce several messages.
         */
        public HybridMessage build() {
            HybridMessage hybridMessage = new HybridMessage(messageId);

            hybridMessage.type = this.type;
            hybridMessage.uri = this.uri;
            hybridMessage.from = this.from;

            return hybridMessage;
        }

    }
}

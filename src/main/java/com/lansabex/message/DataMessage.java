/*
 * Carries a single string payload between web and native code. DataMessageBuilder.parse takes it
 * from a JSON envelope shaped {"body":{"data":...}}, and build wraps it. toJson writes it back
 * flat as {"data":...}, without the body wrapper.
 */
package com.lansabex.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DataMessage {
    private String data;

    private DataMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", getData());
        return jsonObject;
    }


    public static class DataMessageBuilder {
        private String data;

        public DataMessageBuilder() {
        }

        public static DataMessageBuilder parse(String json) {
            // A missing body or data member makes this chain throw, because Gson returns null for
            // absent members; for example, {"body":{"data":"hi"}} yields "hi".
            String data = new Gson().fromJson(json, JsonObject.class)
                    .getAsJsonObject("body")
                    .get("data")
                    .getAsString();

            return new DataMessageBuilder()
                    .setData(data);
        }

        public DataMessageBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public DataMessage build() {
            return new DataMessage(data);
        }
    }
}

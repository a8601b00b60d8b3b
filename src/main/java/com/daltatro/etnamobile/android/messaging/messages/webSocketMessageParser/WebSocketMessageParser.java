package com.daltatro.etnamobile.android.messaging.messages.webSocketMessageParser;

/**
 * Normalises a raw streaming frame into the JSON the managers read. The frames are plain JSON,
 * so the text passes through unchanged.
 */
public class WebSocketMessageParser {

    public ParsedMessage parse(String message) {
        // No decoding: the frame text becomes the JSON as it is, null included.
        return new ParsedMessage(message);
    }

    public static class ParsedMessage {

        private final String json;

        /**
         * Package-private, so a ParsedMessage comes only from parse.
         */
        ParsedMessage(String json) {
            this.json = json;
        }

        public String getMessageAsJsonString() {
            return json;
        }
    }
}
